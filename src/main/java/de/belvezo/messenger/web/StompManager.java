/*
 * Holds the app's single STOMP-over-WebSocket client and its connection state. connect tears down
 * any previous client and lifecycle subscription, builds a new client on the configured WebSocket
 * URL, routes lifecycle events to handleConnectionLifecycle, and blocks until a worker thread's
 * connect call with uuid and type headers returns. Three flags filter lifecycle events so the
 * listener hears each OPENED, ERROR or CLOSED once per change of state. subscribeTopic and send
 * use the client that connect creates, so connect must be called first.
 */
package de.belvezo.messenger.web;

import android.util.Log;

import com.google.gson.Gson;

import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.ServiceManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompManager {

    private static final String TAG = StompManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and then reused by every later call.
     */
    private static StompManager instance;
    private final ConfigService configService;
    private StompClient stompClient;
    private StompConnectionListener connectionListener;
    private Disposable lifecycleDisposable;

    /**
     * These flags record the last lifecycle state reported to the listener. Exactly one is true
     * after any reported event, and all three are false right after connect resets them.
     */
    private boolean isOpened;
    private boolean hasError;
    private boolean isClosed;

    private StompManager() {
        this.configService = ServiceManager.getInstance().getConfigService();
    }

    public static StompManager getInstance() {
        if (StompManager.instance == null) {
            StompManager.instance = new StompManager();
        }

        return instance;
    }

    public boolean isConnected() {
        if (this.stompClient != null) {
            return this.stompClient.isConnected();
        }

        return false;
    }

    public void connect(UUID uuid, StompConnectionListener connectionListener) throws InterruptedException {
        this.connectionListener = connectionListener;
        // The old lifecycle subscription is disposed before the old client disconnects. This keeps
        // that client's CLOSED event from reaching the new listener and setting the new flags.
        if (this.lifecycleDisposable != null) {
            this.lifecycleDisposable.dispose();
        }
        if (this.stompClient != null) {
            this.stompClient.disconnect();
        }
        // These are reset so the first event from the new client is forwarded, even if the old
        // client last reported the same event type.
        this.isOpened = false;
        this.hasError = false;
        this.isClosed = false;
        this.stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, this.configService.getWebSocketURL());

        this.lifecycleDisposable = this.stompClient.lifecycle()
            .doOnError(throwable -> {
                throwable.printStackTrace();
            })
            .subscribe(this::handleConnectionLifecycle);

        // stompClient.connect runs on a separate thread, and join makes the caller wait for it. An
        // interrupt during join reaches the caller as InterruptedException.
        Thread thread = new Thread(() -> {
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("uuid", uuid.toString()));
            headers.add(new StompHeader("type", "mobile"));

            this.stompClient.connect(headers);
        });
        thread.start();
        thread.join();
    }

    /**
     * Each branch forwards an event only on a change of state. For example, repeated ERROR events
     * from one failing connection call error once, and a later OPENED or CLOSED clears hasError so
     * the next ERROR is reported again.
     */
    private void handleConnectionLifecycle(LifecycleEvent lifecycleEvent) {
        switch (lifecycleEvent.getType()) {
            case OPENED:
                if (!this.isOpened) {
                    Log.i(TAG, "Stomp connection opened.");
                    this.isOpened = true;
                    this.hasError = false;
                    this.isClosed = false;
                    this.connectionListener.connected();
                }
                break;
            case ERROR:
                if (!this.hasError) {
                    Exception exception = lifecycleEvent.getException();
                    Log.e(TAG, "Failed to connect to stomp web socket.", exception);
                    this.connectionListener.error(exception);
                    this.isOpened = false;
                    this.hasError = true;
                    this.isClosed = false;
                }
                break;
            case CLOSED:
                if (!this.isClosed) {
                    Log.i(TAG, "Stomp connection closed.");
                    this.connectionListener.closed();
                    this.isOpened = false;
                    this.hasError = false;
                    this.isClosed = true;
                }
                break;
        }
    }

    /**
     * Errors on the topic stream are printed and then absorbed by the empty error handler, so the
     * caller is not told about them.
     */
    public void subscribeTopic(String destination, Consumer<? super StompMessage> callback) {
        this.stompClient.topic(destination).doOnError(throwable -> {
            throwable.printStackTrace();
        }).subscribe(callback, throwable -> {
        });
    }

    /**
     * Serializes the payload to JSON with Gson and sends it as the frame body. A send failure is
     * only logged, and callers get no result.
     */
    public <T> void send(String destination, T payload) {
        Gson gson = new Gson();
        String json = gson.toJson(payload);
        this.stompClient.send(destination, json).subscribe(() -> {
        }, throwable -> Log.e(TAG, "Failed to send stomp message.", throwable));
    }

    /**
     * Disconnects only a live client; when no client exists or it is not connected, nothing
     * happens.
     */
    public void disconnect() {
        if (isConnected()) {
            this.stompClient.disconnect();
        }
    }

    /**
     * handleConnectionLifecycle calls each method at most once per change of state.
     */
    public interface StompConnectionListener {
        void connected();

        void error(Throwable error);

        void closed();
    }
}
