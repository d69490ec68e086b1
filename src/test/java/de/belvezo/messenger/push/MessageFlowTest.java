package de.belvezo.messenger.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.MessageRepository;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.PushDelivery;
import stubs.server.RestServer;

/**
 * The app registers, sends a text to a second user whose side this test plays over HTTP, gets
 * that user's answer through the push path and sees the receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFlowTest {

    private static final String ANNA = "4915100000001";
    private static final String BEN = "4915100000002";
    private static RestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RestServer().start(0);
        System.setProperty("messenger.api.url", server.apiUrl());
        System.setProperty("messenger.probe.host", "127.0.0.1");
        System.setProperty("messenger.probe.port", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void textGoesOutAndTheAnswerAndReceiptComeBackThroughPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's network is validated, as WorkManager's CONNECTED constraint wants it.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // On a device androidx.startup initialises WorkManager from the manifest; Robolectric
        // starts no content provider, so the test does it.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        PushNotificationReceiver receiver = Robolectric.setupService(PushNotificationReceiver.class);
        MessageRepository messages = ServiceManager.getInstance().getMessageRepository();

        assertTrue(ChatManager.INSTANCE.register(app, ANNA, "Anna", "Hello", false));
        receiver.onNewToken("token-anna");
        http("POST", "users", "{\"userName\":\"" + BEN + "\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");
        http("PUT", "notifications/register", "{\"userName\":\"" + BEN + "\",\"token\":\"token-ben\"}");

        MessageManager.INSTANCE.sendMessage(app, BEN + "@chat.example", Type.CHAT, "Hi Ben");
        Message sent = messages.getLastMessage(BEN + "@chat.example", Type.CHAT);
        waitFor(() -> messages.getLastMessage(BEN + "@chat.example", Type.CHAT).getState() == Message.State.SEND);

        List<Map<String, String>> atBen = PushDelivery.fetch(server.apiUrl(), "token-ben");
        assertEquals(1, atBen.size());
        assertEquals("Hi Ben", atBen.get(0).get("body"));
        http("POST", "messages/receipt", "{\"from\":\"" + BEN + "\",\"to\":\"" + ANNA + "\",\"receiptId\":\"" + sent.getReceiptId() + "\"}");
        http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ANNA + "\",\"text\":\"Hi Anna\",\"receiptId\":\"ben-1\"}");

        waitFor(() -> {
            try {
                PushDelivery.deliver(server.apiUrl(), "token-anna", receiver::onMessageReceived);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Message last = messages.getLastMessage(BEN + "@chat.example", Type.CHAT);
            return last != null && "Hi Anna".equals(last.getText());
        });
        waitFor(() -> messages.getMessages(BEN + "@chat.example", Type.CHAT).stream()
                .anyMatch(m -> "Hi Ben".equals(m.getText()) && m.getState() == Message.State.RECEIPTED));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not reached");
    }

    private static void http(String method, String path, String json) throws Exception {
        String auth = Base64.getEncoder().encodeToString((RestServer.DEFAULT_USER + ":" + RestServer.DEFAULT_PASSWORD)
                .getBytes(StandardCharsets.ISO_8859_1));
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.apiUrl() + path))
                .method(method, HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json").header("Authorization", "Basic " + auth).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(path + ": " + response.body(), 200, response.statusCode());
    }
}
