/*
 * Tests background work that pushes trigger, without a server. Before each test Jo is registered
 * and a PushNotificationReceiver is set up. push turns a map into a RemoteMessage with the fixed
 * token "token" and hands it straight to onMessageReceived. The STATE test polls the metadata
 * repository for the contact's state text. The TYPING test reads the typing broadcasts the app
 * sends. The last test launches a background reader and checks that the stop broadcast ends it.
 */
package de.belvezo.messenger.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.push.PushNotificationReceiver;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.IntentParamKey;
import de.belvezo.messenger.util.speech.BackgroundReaderCoroutine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.server.PushDelivery;

/** Background work: STATE and TYPING pushes through NotificationWorker, and the stop-reader receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTest {

    private static final String ME = "4915100000051@chat.example";
    private static final String JAN = "4915100000052@chat.example";
    private PushNotificationReceiver receiver;

    @Before
    public void register() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000051", "Jo", "Hello", false));
        receiver = Robolectric.setupService(PushNotificationReceiver.class);
    }

    private void push(Map<String, String> data) {
        receiver.onMessageReceived(PushDelivery.toRemoteMessage("token", data));
    }

    @Test
    public void statePushStoresTheContactsStateText() throws Exception {
        // fromJid carries a "/phone" suffix, but the state is read back under bare JAN, so the
        // suffix must not end up in the key.
        push(Map.of("type", "STATE", "fromJid", JAN + "/phone", "toJid", ME, "stateMode", "ONLINE", "stateText", "At work"));
        waitFor(() -> "At work".equals(ServiceManager.getInstance().getMetadataRepository().getState(JAN)));
    }

    @Test
    public void typingPushBroadcastsTheTypingTextAndItsEnd() throws Exception {
        push(Map.of("type", "TYPING", "fromJid", JAN, "toJid", ME, "typing", "true"));
        // Handling the push happens in the background, so the test polls until a typing broadcast
        // for JAN arrives.
        waitFor(() -> typingText() != null);
        assertEquals(app().getString(R.string.chat_writing), typingText());
        // Without clearing, typingText would keep finding the earlier "writing" broadcast after
        // the false push.
        shadowOf(app()).clearBroadcastIntents();

        push(Map.of("type", "TYPING", "fromJid", JAN, "toJid", ME, "typing", "false"));
        // After clearing, typingText is already null, so the non-empty check keeps the wait from
        // passing before the false push has sent its broadcast.
        waitFor(() -> !shadowOf(app()).getBroadcastIntents().isEmpty() && typingText() == null);
    }

    private static String typingText() {
        // Only TYPING_TEXT_ACTION broadcasts for JAN count, and reduce((a, b) -> b) keeps the last
        // one. The result is its typing text extra, or null when there is no such broadcast or the
        // extra is absent.
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> BroadcastManager.TYPING_TEXT_ACTION.equals(i.getAction()) && JAN.equals(i.getStringExtra(IntentParamKey.JID)))
                .reduce((a, b) -> b).map(i -> i.getStringExtra(IntentParamKey.TYPING_TEXT)).orElse(null);
    }

    @Test
    public void stopReaderBroadcastCancelsTheReading() throws Exception {
        BackgroundReaderCoroutine reader = new BackgroundReaderCoroutine(app(), "Hello", 60_000);
        CoroutineManager.INSTANCE.launch(reader);
        // The reader must be running before the broadcast, or the final wait would prove nothing.
        assertTrue(CoroutineManager.INSTANCE.isRunning(reader.getId()));

        // setPackage limits the broadcast to the app's own package.
        app().sendBroadcast(new Intent(BroadcastManager.STOP_ALL_BACKGROUND_READER_ACTION).setPackage(app().getPackageName()));
        // Idling the main looper lets the broadcast receiver run before the test waits for the
        // reader to stop.
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> !CoroutineManager.INSTANCE.isRunning(reader.getId()));
    }
}
