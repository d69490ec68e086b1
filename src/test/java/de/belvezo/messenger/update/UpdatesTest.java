package de.belvezo.messenger.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.MainActivity;
import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.Settings;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A registered user of an old version starts the app: the updates bring its data up to date. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest extends AppTest {

    private static final String ME = "4915100000095";
    private static final String OLD_CONTACT = "4915100000096@old-host.example";

    @Test
    public void startRunsTheUpdatesOnTheOldData() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Vera", "Hello", false));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // What older versions left behind: an old host, the default state kept as last edit, an
        // old channel, a group of the old protocol; and a nickname and a group on the server.
        ChatRepository chats = ServiceManager.getInstance().getChatRepository();
        chats.save(OLD_CONTACT, "Old", null, false, Type.CHAT);
        Settings.Companion.setLastEditState(app(), app().getString(R.string.default_state));
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("de.belvezo.messenger.message", "Messages", NotificationManager.IMPORTANCE_HIGH));
        String goneGroup = JidUtil.createGroupJid("gone");
        chats.save(goneGroup, "Gone", null, false, Type.GROUP);
        http("PUT", "users/" + ME + "/nickname", "{\"nickname\":\"vera_v\"}");
        http("POST", "groups", "{\"subject\":\"Band\",\"publicly\":false,\"owner\":\"" + ME + "\",\"members\":[],\"profilePicture\":null}");

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        next(TabLayoutActivity.class);

        assertTrue(Updater.getInstance().hasAllInstalled());
        assertEquals("Old", chats.get("4915100000096@node-two.chathost.example").getName());
        assertNull(Settings.Companion.getLastEditState(app()));
        assertNull(notifications.getNotificationChannel("de.belvezo.messenger.message"));
        // The groups of the old protocol are dropped, and those the server has are fetched.
        assertNull(chats.get(goneGroup));
        assertEquals("vera_v", ServiceManager.getInstance().getAccountRepository().getNickname());
        assertEquals(List.of("Band"), chats.getAll(Type.GROUP).stream().map(Chat::getName).collect(Collectors.toList()));
    }
}
