/*
 * Registers and logs in an account, then moves a bare activity between started and stopped and
 * polls the server's state for the number until it reads online, then offline.
 */
package de.belvezo.messenger.background;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.background.connection.ConnectionManager;
import de.belvezo.messenger.manager.ChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The own state on the server follows the app between foreground and background. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStateTest extends AppTest {

    private static final String ME = "4915100000063";

    @Test
    public void serverStateFollowsForegroundAndBackground() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Lou", "Hello", false));
        assertTrue(ConnectionManager.getInstance().connectAndLogin(app()));

        // A started activity puts the app in the foreground, and stopping it sends the app to the
        // background.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start();
        waitFor(() -> mode().contains("\"online\""));
        screen.stop();
        waitFor(() -> mode().contains("\"offline\""));
    }

    /**
     * Wraps the checked exception of http so the call can sit inside the waitFor lambdas.
     */
    private static String mode() {
        try {
            return http("GET", "users/" + ME + "/state", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
