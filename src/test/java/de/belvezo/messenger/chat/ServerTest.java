package de.belvezo.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.belvezo.messenger.contact.PhoneBookSynchronizer;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.push.PushNotificationReceiver;
import de.belvezo.messenger.service.ServiceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sun.misc.Unsafe;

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
        // Robolectric starts no content provider, so androidx.startup does not initialise WorkManager.
        // WorkManager stays initialised from an earlier test of the same run.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        }
        rebindSingletons();
        receiver = Robolectric.setupService(PushNotificationReceiver.class);
        if (!ChatManager.INSTANCE.register(app, ME, "Me", "Hello", false)) {
            throw new AssertionError("registration failed");
        }
        receiver.onNewToken("token-" + ME);
    }

    private static Unsafe UNSAFE;
    private static final String[] OBJECTS = {"manager.ChatManager", "manager.MessageManager", "manager.GroupChatManager",
            "manager.BotChatManager", "manager.ProfilePictureManager", "background.connection.NetworkManager",
            "util.MediaFileUtil", "push.notification.NotificationTypingSender", "push.notification.NotificationReceiptUpdater",
            "push.notification.NotificationUnregisterSender", "push.notification.NotificationContactChangeUpdater",
            "push.notification.NotificationStateSender", "push.notification.NotificationGroupSender"};

    /**
     * The app's Kotlin objects take their repositories from ServiceManager once, and a process
     * has one application; Robolectric starts a new one (and ServiceManager.connect makes new
     * repositories) for every test in the same class loader. Points the objects at the current
     * ones and drops the Java singletons that do the same.
     */
    private static void rebindSingletons() throws Exception {
        if (UNSAFE == null) {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            UNSAFE = (Unsafe) theUnsafe.get(null);
        }
        Map<Class<?>, Object> current = new HashMap<>();
        for (Field f : ServiceManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                current.put(f.getType(), f.get(ServiceManager.getInstance()));
            }
        }
        for (String name : OBJECTS) {
            Object object = Class.forName("de.belvezo.messenger." + name).getField("INSTANCE").get(null);
            for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!current.containsKey(f.getType())) {
                        continue;
                    }
                    // An object's own properties are static final fields, which only Unsafe can set.
                    if (Modifier.isStatic(f.getModifiers())) {
                        UNSAFE.putObject(UNSAFE.staticFieldBase(f), UNSAFE.staticFieldOffset(f), current.get(f.getType()));
                    } else {
                        f.setAccessible(true);
                        f.set(object, current.get(f.getType()));
                    }
                }
            }
        }
        Field instance = PhoneBookSynchronizer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not reached");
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
