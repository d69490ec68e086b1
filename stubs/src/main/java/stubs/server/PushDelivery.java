/*
 * Part of the replacement of the app's REST server for runs and tests: the app-side delivery of
 * its pushes, standing in for FCM's. It fetches the data maps queued for a device token from the
 * replacement's GET /push/{token} endpoint, wraps each in a RemoteMessage as Firebase does, and
 * hands it to a receiver, e.g. the app's PushNotificationReceiver:
 *
 *   PushNotificationReceiver receiver = Robolectric.setupService(PushNotificationReceiver.class);
 *   PushDelivery.deliver(System.getProperty("messenger.api.url"), token, receiver::onMessageReceived);
 *
 * It takes the receiver as a callback because the app module depends on this one.
 */
package stubs.server;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public final class PushDelivery {

    private PushDelivery() {
    }

    /**
     * Fetches and drains the queued data maps of a token. The server URL may be the server's root
     * or its API URL; only scheme, host and port are used.
     */
    public static List<Map<String, String>> fetch(String serverUrl, String token) throws IOException {
        URL base = new URL(serverUrl);
        URL url = new URL(base.getProtocol(), base.getHost(), base.getPort(),
                RestServer.PUSH_PATH + URLEncoder.encode(token, StandardCharsets.UTF_8).replace("+", "%20"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != 200) throw new IOException("push fetch failed: " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return Http.GSON.fromJson(json, new TypeToken<List<Map<String, String>>>() { }.getType());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The message as FCM hands a data-only push to FirebaseMessagingService.onMessageReceived. */
    public static RemoteMessage toRemoteMessage(String token, Map<String, String> data) {
        return new RemoteMessage.Builder(token)
                .setMessageId(UUID.randomUUID().toString())
                .setData(data)
                .build();
    }

    /** Fetches the token's queued pushes and hands each to the receiver, in order; returns how many. */
    public static int deliver(String serverUrl, String token, Consumer<RemoteMessage> receiver) throws IOException {
        List<Map<String, String>> pushes = fetch(serverUrl, token);
        for (Map<String, String> data : pushes) {
            receiver.accept(toRemoteMessage(token, data));
        }
        return pushes.size();
    }
}
