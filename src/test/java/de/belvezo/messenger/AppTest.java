package de.belvezo.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.contact.PhoneBookSyncTest;
import de.belvezo.messenger.coroutine.CoroutineManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import de.belvezo.messenger.service.ServiceManager;
import sun.misc.Unsafe;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import stubs.server.RestServer;

/**
 * Shared set-up of the tests that need the REST server replacement: the server on loopback with the
 * system properties set before the application starts, WorkManager (Robolectric starts no content
 * provider), and small helpers to wait, to call the server as another user and to follow the screens
 * the app opens.
 */
public abstract class AppTest {

    protected static RestServer server;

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

    @Before
    public void initWorkManager() throws Exception {
        // Coroutines of an earlier test (a countdown, say) would keep a new one of their id from starting.
        CoroutineManager.INSTANCE.cancelAll();
        // The sandbox keeps static state between tests; each test gets a WorkManager of its own app.
        for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        renewSingletons();
        Application app = RuntimeEnvironment.getApplication();
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        // Activities of earlier tests are gone with their application; a theme change must not
        // recreate them.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Robolectric's active network has no capabilities; give it the internet, as a device online has.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        NetworkManager.INSTANCE.startMonitoring(app);
    }

    /**
     * On a device each process start builds the app's singletons anew; the sandbox keeps them from
     * test to test. So every field of an app class that holds one of ServiceManager's services, in a
     * Kotlin object or a static, is pointed at the services of this test's application.
     */
    private static void renewSingletons() throws Exception {
        Map<Class<?>, Object> current = new HashMap<>();
        ServiceManager serviceManager = ServiceManager.getInstance();
        for (Field field : ServiceManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                if (field.get(serviceManager) != null) {
                    current.put(field.getType(), field.get(serviceManager));
                }
            }
        }
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        Path root = Paths.get("target/classes");
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root.resolve("de/belvezo/messenger"))) {
            classFiles = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classFiles) {
            String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
            Class<?> type;
            Field[] fields;
            try {
                type = Class.forName(name, false, AppTest.class.getClassLoader());
                fields = type.getDeclaredFields();
            } catch (Throwable e) {
                continue;
            }
            for (Field field : fields) {
                Object value = current.get(field.getType());
                if (type == ServiceManager.class || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (value != null) {
                    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
                } else if (field.getType() == type) {
                    // A singleton (INSTANCE of a Kotlin object, instance of a Java one): its own fields.
                    field.setAccessible(true);
                    Object singleton = field.get(null);
                    for (Field own : fields) {
                        Object service = current.get(own.getType());
                        if (singleton != null && service != null && !Modifier.isStatic(own.getModifiers())) {
                            unsafe.putObject(singleton, unsafe.objectFieldOffset(own), service);
                        }
                    }
                }
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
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

    /** Waits for the next screen the app starts, checks its class and builds it. */
    protected static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Intents for other apps (system settings and the like) are passed over.
        waitFor(() -> {
            started[0] = shadowOf(app()).getNextStartedActivity();
            if (started[0] != null && started[0].getComponent() == null) {
                System.out.println("Passed over: " + started[0]);
                started[0] = null;
            }
            return started[0] != null;
        });
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens the contacts tab over a phone book of these rows (lookup key, number, name), once the
     * sync that the tab starts has looked through it.
     */
    protected static ActivityController<TabLayoutActivity> openContactsTab(Object[]... phoneBook) throws InterruptedException {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneBookSyncTest.PhoneBook.ROWS.clear();
        PhoneBookSyncTest.PhoneBook.ROWS.addAll(List.of(phoneBook));
        Robolectric.setupContentProvider(PhoneBookSyncTest.PhoneBook.class, ContactsContract.AUTHORITY);
        waitFor(NetworkManager.INSTANCE::isConnected);
        ActivityController<TabLayoutActivity> controller = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(app(), TabLayoutActivity.class).putExtra("selectedTab", 0)).setup();
        waitFor(() -> controller.get().findViewById(R.id.noContactsLayout) != null
                && !CoroutineManager.INSTANCE.isRunning("SynchronizeContactsCoroutine"));
        return controller;
    }

    protected static String http(String method, String path, String json) throws Exception {
        HttpResponse<String> response = call(method, path, json);
        assertEquals(path + ": " + response.body(), 200, response.statusCode());
        return response.body();
    }

    protected static HttpResponse<String> call(String method, String path, String json) throws Exception {
        String auth = Base64.getEncoder().encodeToString((RestServer.DEFAULT_USER + ":" + RestServer.DEFAULT_PASSWORD)
                .getBytes(StandardCharsets.ISO_8859_1));
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.apiUrl() + path))
                        .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                        .header("Content-Type", "application/json").header("Authorization", "Basic " + auth).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
