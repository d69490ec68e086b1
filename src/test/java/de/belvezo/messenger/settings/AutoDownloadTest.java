/*
 * Toggles the auto_download switch through the real settings screen and has Ben send a PDF through
 * the stub server's file endpoint. Pushes are pumped into the receiver until the file's message is
 * stored. The test then opens the chat from the notification, lays out the message list so the row
 * is shown, and waits for the expected state. After the first click the file stays a download link
 * in ERROR; after the second it is fetched, DELIVERED and written to disk.
 */
package de.belvezo.messenger.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.background.connection.ConnectionManager;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.push.PushNotificationReceiver;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.server.PushDelivery;
import stubs.server.RestServer;

/** The auto-download switch of the settings decides whether a received file is fetched when its chat shows it. */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest extends AppTest {

    private static final String ME = "4915100000101";
    private static final String BEN = "4915100000102";
    private static final String BEN_JID = BEN + "@chat.example";

    @Test
    public void fileIsFetchedOnlyWithAutoDownloadOn() throws Exception {
        // Signs up, logs in and posts the push token. Ben is created without a token because only
        // the app receives pushes here.
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Una", "Hello", false));
        ConnectionManager.getInstance().connectAndLogin(app());
        PushNotificationReceiver receiver = Robolectric.setupService(PushNotificationReceiver.class);
        receiver.onNewToken("token-" + ME);
        http("POST", "users", "{\"userName\":\"" + BEN + "\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");

        // Frames only as the clock moves: the row's download spinner would otherwise keep the main looper busy.
        ShadowChoreographer.setPaused(true);
        switchAutoDownload();
        // After the first click the file is not fetched, and the row leaves it as a download link.
        Message first = showReceivedFile(receiver, "first", Message.State.ERROR);
        assertTrue(first.getState() == Message.State.ERROR && first.isMediaDownloadLink());

        // The second click flips the switch back for the next file.
        switchAutoDownload();
        Message second = showReceivedFile(receiver, "second", Message.State.DELIVERED);
        assertTrue(second.getState() == Message.State.DELIVERED && !second.isMediaDownloadLink());
        // The fetched file lies at the message's URI and has content.
        assertTrue(new File(second.getUri()).length() > 0);
    }

    private static void switchAutoDownload() {
        // setup takes the settings screen through create, start and resume, so its fragment and
        // preferences exist.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Finds the SettingsFragment among the screen's fragments; orElseThrow fails the test if
        // it is missing.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().orElseThrow();
        ((SwitchPreferenceCompat) settings.findPreference("auto_download")).performClick();
        // The screen is taken down again so that it does not stay open while the chat is shown.
        screen.pause().stop().destroy();
    }

    /** Ben sends a document; the app gets it by push and opens the chat, whose row shows it. */
    private static Message showReceivedFile(PushNotificationReceiver receiver, String receiptId, Message.State expected) throws Exception {
        // The message part has a null text, and the receipt id both names the file and identifies
        // the message below.
        String json = "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"text\":null,\"receiptId\":\"" + receiptId + "\"}";
        RequestBody parts = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", receiptId + ".pdf", RequestBody.create("%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8), MediaType.get("application/pdf")))
                .addFormDataPart("message", null, RequestBody.create(json, MediaType.get("application/json"))).build();
        // Posted to the send-file path with the stub server's default credentials. The response is
        // closed without checking its status.
        new OkHttpClient().newCall(new Request.Builder().url(server.apiUrl() + "messages/send-file").post(parts)
                .header("Authorization", Credentials.basic(RestServer.DEFAULT_USER, RestServer.DEFAULT_PASSWORD)).build()).execute().close();
        // Waiting for this receipt id keeps the earlier file's message from counting as this one.
        waitFor(() -> {
            try {
                PushDelivery.deliver(server.apiUrl(), "token-" + ME, receiver::onMessageReceived);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Message last = ServiceManager.getInstance().getMessageRepository().getLastMessage(BEN_JID, Type.CHAT);
            return last != null && receiptId.equals(last.getReceiptId());
        });

        // The file comes while the app is in the background: a tap on its notification opens the chat.
        Notification notification = notificationOf(BEN_JID);
        // Sending the content intent makes Robolectric record the started activity, and the chat
        // is then built from that intent.
        notification.contentIntent.send();
        ActivityController<VoiceChatActivity> chat = Robolectric.buildActivity(VoiceChatActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        RecyclerView rows = chat.get().getMessagesListView();
        // Measuring and laying out a 1000 by 2000 frame makes the RecyclerView create and bind its
        // rows, and the rows are what show the file.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        Message[] shown = new Message[1];
        // The stored message is read anew on each check until it reaches the expected state.
        waitFor(() -> {
            shown[0] = ServiceManager.getInstance().getMessageRepository().getLastMessage(BEN_JID, Type.CHAT);
            return shown[0].getState() == expected;
        });
        chat.pause().stop().destroy();
        return shown[0];
    }

    /**
     * Takes the first shown notification whose content intent carries a chat extra, waiting until
     * one is posted.
     */
    private static Notification notificationOf(String jid) throws InterruptedException {
        Notification[] found = new Notification[1];
        waitFor(() -> {
            found[0] = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().stream()
                    .filter(n -> n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("chat")).findFirst().orElse(null);
            return found[0] != null;
        });
        return found[0];
    }
}
