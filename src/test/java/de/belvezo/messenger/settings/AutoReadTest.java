/*
 * Checks that the auto-read switch decides whether a background message's notification gets a Stop
 * action and is spoken. The test registers ME, logs in, hands the push receiver a token and
 * creates Ben on the server. It then flips the switch twice through switchAutoRead, which also
 * puts the app in the background, and sends one message with receive after each flip. The first
 * flip must turn auto-read off, so the test needs the switch to start on. With auto-read on, the
 * test finishes the TextToSpeech init itself and polls until the shadow has spoken the text, once
 * for an engine that answers at once and once for a late one.
 */
package de.belvezo.messenger.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.ConnectionManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.push.PushNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import stubs.server.PushDelivery;

/** The auto-read switch of the settings decides whether a message that comes in the background is read aloud. */
@RunWith(RobolectricTestRunner.class)
public class AutoReadTest extends AppTest {

    /**
     * ME is both the registered account and the addressee of Ben's messages, and "token-" + ME is
     * the push token used in both onNewToken and receive.
     */
    private static final String ME = "4915100000097";
    private static final String BEN = "4915100000098";

    @Test
    public void messageIsReadAloudOnlyWithAutoReadOn() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Rue", "Hello", false));
        ConnectionManager.getInstance().connectAndLogin(app());
        PushNotificationReceiver receiver = Robolectric.setupService(PushNotificationReceiver.class);
        // receive later delivers pushes for this same token string, so the two must stay equal.
        receiver.onNewToken("token-" + ME);
        // Creates Ben on the server so that he exists as the sender of the messages below.
        http("POST", "users", "{\"userName\":\"" + BEN + "\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");

        switchAutoRead();
        // One click from the starting state must switch auto-read off, so this notification has no
        // Stop action.
        assertFalse(hasStopAction(receive(receiver, "First")));

        switchAutoRead();
        assertTrue(hasStopAction(receive(receiver, "Second")));
        // The speech engine reports itself ready, as a device's does.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Once init reports SUCCESS, waitFor polls the shadow until the second message is the last
        // text spoken.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> "Second".equals(speech.getLastSpokenText()));
        // An engine that answers only after the two seconds' delay is waited for.
        assertTrue(hasStopAction(receive(receiver, "Third")));
        // This is fetched after the third message has arrived, so it is the most recently created
        // engine, not the one from the second message.
        ShadowTextToSpeech late = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Sleeping 3000 ms makes onInit come after the two-second wait has passed, and the text
        // must still be spoken.
        Thread.sleep(3000);
        late.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> "Third".equals(late.getLastSpokenText()));
    }

    /**
     * Action titles are CharSequences, so contentEquals compares their text with R.string.stop; a
     * notification without actions gives false.
     */
    private static boolean hasStopAction(Notification notification) {
        String stop = app().getString(R.string.stop);
        return notification.actions != null && Arrays.stream(notification.actions).anyMatch(a -> stop.contentEquals(a.title));
    }

    /** Opens the settings, flips the switch and leaves the app (to the background). */
    private static void switchAutoRead() {
        // setup() runs create, start and resume, so the fragment and its preferences exist before
        // the click.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().orElseThrow();
        ((SwitchPreferenceCompat) settings.findPreference("auto_read")).performClick();
        // Stopping the only activity puts the app in the background before the next message comes
        // in.
        screen.pause().stop();
    }

    /** Ben sends a text; returns the notification that shows it. */
    private static Notification receive(PushNotificationReceiver receiver, String text) throws Exception {
        // The text also serves as receiptId, so each message gets its own receipt id. It is pasted
        // into the JSON unescaped, so it must not contain quotes.
        http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"text\":\"" + text + "\",\"receiptId\":\"" + text + "\"}");
        // A one-element array lets the lambda pass the notification it finds back out.
        Notification[] shown = new Notification[1];
        waitFor(() -> {
            try {
                // Delivery happens inside the poll, so it is retried until a notification appears.
                // Checked exceptions are wrapped because the condition cannot throw them.
                PushDelivery.deliver(server.apiUrl(), "token-" + ME, receiver::onMessageReceived);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Notifications are matched by whether their extras, turned into a string, contain the
            // text. "First", "Second" and "Third" do not contain each other, so each call finds
            // only its own notification.
            shown[0] = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().stream()
                    .filter(n -> String.valueOf(n.extras).contains(text)).findFirst().orElse(null);
            return shown[0] != null;
        });
        return shown[0];
    }
}
