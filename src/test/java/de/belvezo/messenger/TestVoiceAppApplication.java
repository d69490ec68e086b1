package de.belvezo.messenger;

import de.belvezo.messenger.contact.PhoneBookSynchronizer;
import de.belvezo.messenger.service.ServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import sun.misc.Unsafe;

/**
 * The application Robolectric starts for every test (it takes a class named Test + the
 * application's name from the same package when there is one).
 */
public class TestVoiceAppApplication extends VoiceAppApplication {

    @Override
    public void onCreate() {
        // Retrofit picks its platform by the VM name: on a device it hands callbacks to the main
        // thread, on a desktop VM it calls them on OkHttp's threads, where views may not be touched.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
        try {
            rebindSingletons();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
    static void rebindSingletons() throws Exception {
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

}
