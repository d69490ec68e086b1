/*
 * Tests three entries of the settings screen: theme, last-online visibility and account deletion.
 * Before each test Dora is registered, and open builds SettingsActivity and returns its
 * SettingsFragment once the main looper is idle. The theme test tries each value the way a click
 * would: it stores the value only if the change listener accepts it. It then checks the night
 * mode, the stored theme type, that the screen finishes, and which activities were started; a
 * value that is not a theme must be rejected. The other tests poll the server until the switch or
 * deletion shows up there.
 */
package de.belvezo.messenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.util.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Issue 10: theme, last-online visibility and deleting the account from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    private static final String PHONE = "4915100000011";

    @Before
    public void register() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), PHONE, "Dora", "Hello", false));
    }

    private static SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().orElseThrow();
    }

    @Test
    public void themeChoiceSwitchesTheNightModeAndReopensTheScreens() throws Exception {
        // The arrays are paired by index: "dark" goes with MODE_NIGHT_YES, "light" with
        // MODE_NIGHT_NO, and "system_default" with MODE_NIGHT_FOLLOW_SYSTEM.
        String[] themes = {"dark", "light", "system_default"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        for (int i = 0; i < themes.length; i++) {
            SettingsFragment settings = open();
            ListPreference theme = settings.findPreference("theme");
            // This copies Preference's own order of steps: the new value is stored only when the
            // change listener returns true.
            if (theme.callChangeListener(themes[i])) {
                theme.setValue(themes[i]);
            }
            // The theme name is the assertion message, so a failure names the value that went
            // wrong.
            assertEquals(themes[i], modes[i], AppCompatDelegate.getDefaultNightMode());
            assertEquals(ThemeManager.ThemeType.findByThemeName(themes[i]), ThemeManager.getInstance().getThemeType(app()));
            assertTrue(settings.requireActivity().isFinishing());
            List<String> started = new ArrayList<>();
            // Each call takes one intent off the started-activity queue, so the loop empties it
            // and the next round sees only its own starts.
            for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
                started.add(intent.getComponent().getClassName());
            }
            // Comparing as sets ignores the order of the starts and any duplicates; both screens
            // must be restarted.
            assertEquals(Set.of(TabLayoutActivity.class.getName(), SettingsActivity.class.getName()), new HashSet<>(started));
        }
        // A value that is no theme changes nothing.
        assertFalse(open().findPreference("theme").callChangeListener("sepia"));
    }

    @Test
    public void lastOnlineVisibilityReachesTheServer() throws Exception {
        SwitchPreferenceCompat lastOnline = open().findPreference("last_online");
        // The test reads the starting state instead of assuming it, so it works whichever way the
        // switch starts.
        boolean before = lastOnline.isChecked();
        lastOnline.performClick();
        waitFor(() -> {
            try {
                // A 200 from last-online counts as visible. If before is false, the first poll
                // waits for 200 and the second for any other status; if before is true, the other
                // way round.
                return (call("GET", "users/" + PHONE + "/last-online", null).statusCode() == 200) == !before;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        lastOnline.performClick();
        waitFor(() -> {
            try {
                return (call("GET", "users/" + PHONE + "/last-online", null).statusCode() == 200) == before;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void deleteAccountRemovesTheUserFromTheServer() throws Exception {
        SettingsFragment settings = open();
        settings.findPreference("delete_account").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes in the background, so the test waits for the fragment's flag before
        // asking the server.
        waitFor(settings::getAccountDeleted);
        // The server's answer for this number must contain "false", meaning the account is no
        // longer registered.
        assertTrue(http("GET", "users/" + PHONE + "/registered", null).contains("false"));
        assertTrue(settings.requireActivity().isFinishing());
    }
}
