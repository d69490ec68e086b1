package de.belvezo.messenger.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.push.PushNotificationReceiver;
import de.belvezo.messenger.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.PushDelivery;
import stubs.server.RestServer;

/**
 * Base of the tests that need the REST replacement: one server for the whole run (the app keeps
 * its API client in singletons), the app registered as {@link #ME} with a push token.
 */
public abstract class ServerTest {

    protected static final String ME = "4915100000001";
    protected static final String DOMAIN = "@chat.example";
    protected static RestServer server;
    protected Application app;
    protected PushNotificationReceiver receiver;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new RestServer().start(0);
        }
        System.setProperty("messenger.api.url", server.apiUrl());
        System.setProperty("messenger.probe.host", "127.0.0.1");
        System.setProperty("messenger.probe.port", String.valueOf(server.port()));
    }

    @Before
    public void registerMe() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric starts no content provider, so androidx.startup does not initialise
        // WorkManager; the one of an earlier test is bound to that test's application.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        // Robolectric's active network has no capabilities; the app and WorkManager's network
        // constraint look for INTERNET (and VALIDATED).
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        NetworkManager.INSTANCE.refresh(app);
        receiver = Robolectric.setupService(PushNotificationReceiver.class);
        if (!ChatManager.INSTANCE.register(app, ME, "Me", "Hello", false)) {
            throw new AssertionError("registration failed");
        }
        receiver.onNewToken("token-" + ME);
    }

    @After
    public void releaseWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    /** Registers another user on the server, with a push token of its own. */
    protected static void user(String userName, String name) throws Exception {
        http("POST", "users", "{\"userName\":\"" + userName + "\",\"name\":\"" + name + "\",\"publicly\":false,\"subscription\":false}");
        http("PUT", "notifications/register", "{\"userName\":\"" + userName + "\",\"token\":\"token-" + userName + "\"}");
    }

    /** Hands the pushes queued for the app to its receiver. */
    protected void deliverPushes() {
        try {
            PushDelivery.deliver(server.apiUrl(), "token-" + ME, receiver::onMessageReceived);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Waits with the main looper's clock moving on, as with a paused Choreographer only the clock
     * brings the frames that lift a layout's barrier from the queue.
     */
    protected static void waitOnClock(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError("condition not reached");
    }

    /** The pushes queued for a user. */
    protected static List<Map<String, String>> sentTo(String user) {
        try {
            return PushDelivery.fetch(server.apiUrl(), "token-" + user);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first FILE push queued for a user, waited for with the clock moving on. */
    protected static Map<String, String> fileSentTo(String user) throws InterruptedException {
        List<Map<String, String>> sent = new ArrayList<>();
        waitOnClock(() -> sentTo(user).stream().filter(push -> "FILE".equals(push.get("type"))).findFirst().map(sent::add).orElse(false));
        return sent.get(0);
    }

    /** Writes a blue 64x48 PNG image to the file and gives the file back. */
    protected static File png(File file) throws IOException {
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The bytes of a file that the server holds at the path. */
    protected static byte[] download(String path) throws Exception {
        String auth = Base64.getEncoder().encodeToString((RestServer.DEFAULT_USER + ":" + RestServer.DEFAULT_PASSWORD).getBytes());
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.apiUrl() + path))
                .header("Authorization", "Basic " + auth).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    /** The groups that the server lists for a participant. */
    protected static JsonArray groupsOf(String participant) {
        try {
            return JsonParser.parseString(http("GET", "groups?participant=" + participant, null)).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String http(String method, String path, String json) throws Exception {
        String auth = Base64.getEncoder().encodeToString((RestServer.DEFAULT_USER + ":" + RestServer.DEFAULT_PASSWORD)
                .getBytes(StandardCharsets.ISO_8859_1));
        HttpRequest.BodyPublisher body = json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json);
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.apiUrl() + path))
                        .method(method, body).header("Content-Type", "application/json").header("Authorization", "Basic " + auth).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(path + ": " + response.body(), 200, response.statusCode());
        return response.body();
    }
}
