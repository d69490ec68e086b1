/*
 * Signs the app up and posts its push token, then registers another token for the same user name,
 * as if the account had moved to another device. Pushes queued for the app's old token are handed
 * to the receiver until the account is no longer verified. The test then expects a notification
 * titled with the unregister text.
 */
package de.belvezo.messenger.push.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.push.PushNotificationReceiver;
import de.belvezo.messenger.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.PushDelivery;

/** The account is registered on another device: the server's UNREGISTER push asks this one to verify again. */
@RunWith(RobolectricTestRunner.class)
public class UnregisterPushTest extends AppTest {

    private static final String ME = "4915100000083";

    @Test
    public void accountTakenToAnotherDeviceMustBeVerifiedAgain() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Me", "Hello", false));
        PushNotificationReceiver receiver = Robolectric.setupService(PushNotificationReceiver.class);
        receiver.onNewToken("token-" + ME);
        // Posting a second token for the app's own user name is what makes the server send the
        // unregister push to the old token.
        http("PUT", "notifications/register", "{\"userName\":\"" + ME + "\",\"token\":\"token-other-device\"}");
        waitFor(() -> {
            try {
                PushDelivery.deliver(server.apiUrl(), "token-" + ME, receiver::onMessageReceived);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The push counts as handled once the account repository reports the account as
            // unverified.
            return !ServiceManager.getInstance().getAccountRepository().isVerified();
        });
        // The notification is matched by its title alone.
        String title = app().getString(R.string.unregister_title);
        waitFor(() -> shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> title.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))));
    }
}
