/*
 * Replacement for StompProtocolAndroid's StompClient (see Stomp): STOMP 1.2 frames over an OkHttp
 * WebSocket, with the lifecycle and the subscribed topics as RxJava 2 Flowables. OPENED comes once
 * the server has answered CONNECT with CONNECTED. Events arrive on OkHttp's reader thread.
 */
package ua.naiksoftware.stomp;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {

    private final String uri;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final FlowableProcessor<StompMessage> messages = PublishProcessor.<StompMessage>create().toSerialized();
    private final AtomicInteger subscriptionIds = new AtomicInteger();
    private WebSocket webSocket;
    private volatile boolean connected;

    StompClient(String uri) {
        this.uri = uri;
    }

    /**
     * Unlike the real StompClient, which can be set up with withClientHeartbeat and
     * withServerHeartbeat, this stub puts no heart-beat header in CONNECT and never sends
     * heart-beats.
     */
    public void connect(List<StompHeader> headers) {
        Request request = new Request.Builder().url(uri).build();
        List<StompHeader> connectHeaders = new ArrayList<>(headers);
        connectHeaders.add(0, new StompHeader("accept-version", "1.2"));
        connectHeaders.add(1, new StompHeader("host", request.url().host()));
        webSocket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(new StompMessage("CONNECT", connectHeaders, null).compile());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                StompMessage message = StompMessage.from(text);
                if (message == null) {
                    return;
                }
                switch (message.getStompCommand()) {
                    case "CONNECTED" -> {
                        connected = true;
                        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                    }
                    case "MESSAGE" -> messages.onNext(message);
                    case "ERROR" -> lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                            new Exception(message.findHeader("message"))));
                    default -> {
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                connected = false;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                connected = false;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(t)));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    /**
     * Subscribes to the destination on the server when subscribed to, and unsubscribes when
     * cancelled.
     */
    public Flowable<StompMessage> topic(String destination) {
        // The real client shares one stream per destination and uses UUID subscription ids; here
        // each topic call makes its own stream with the next number from subscriptionIds, so two
        // calls for one destination send two SUBSCRIBE frames.
        String id = String.valueOf(subscriptionIds.incrementAndGet());
        return messages.filter(message -> id.equals(message.findHeader("subscription")))
                .doOnSubscribe(subscription -> sendFrame("SUBSCRIBE", id, destination))
                .doOnCancel(() -> sendFrame("UNSUBSCRIBE", id, null));
    }

    public Completable send(String destination, String data) {
        return Completable.fromAction(() -> webSocket.send(new StompMessage("SEND",
                List.of(new StompHeader("destination", destination)), data).compile()));
    }

    public void disconnect() {
        sendFrame("DISCONNECT", null, null);
        connected = false;
        webSocket.close(1000, null);
    }

    private void sendFrame(String command, String id, String destination) {
        List<StompHeader> headers = new ArrayList<>();
        if (id != null) {
            headers.add(new StompHeader("id", id));
        }
        if (destination != null) {
            headers.add(new StompHeader("destination", destination));
        }
        webSocket.send(new StompMessage(command, headers, null).compile());
    }
}
