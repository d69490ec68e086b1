/*
 * Tests the help screen, reached from the settings through the "help" preference. openHelp starts
 * SettingsActivity, clicks that entry and returns the help activity's preference fragment. The log
 * test sends Robolectric's log to the file named by LOGCAT_FILE. It confirms the dialog, reads the
 * server's received uploads through reflection, and waits until the file no longer holds the
 * worker's start line. The other test checks that the licences load in the in-app web view, that
 * terms and privacy open as view intents with the configured URLs, and that accepting consent
 * records that the UMP dialog was shown.
 */
package de.belvezo.messenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.consent.ConsentActivity;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.server.RestServer;

/** The help screen, opened from the settings: send the logs, the licences, terms and privacy, consent. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AppTest {

    /**
     * Takes the first PreferenceFragmentCompat, so it works for both the settings and the help
     * screen; orElseThrow fails the test when there is none.
     */
    private static PreferenceFragmentCompat settingsOf(FragmentActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PreferenceFragmentCompat).findFirst().orElseThrow();
    }

    private static PreferenceFragmentCompat openHelp() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling the main looper runs any pending fragment work before the preference is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        settingsOf(settings).findPreference("help").performClick();
        // next is given the class of the activity that the click should start, and the help
        // fragment is taken from that activity.
        return settingsOf(next(HelpActivity.class));
    }

    @Test
    public void sentLogsReachTheServer() throws Exception {
        // The logcat stand-in (stubs/bin) prints what Robolectric's log wrote to this file.
        Path logcat = Path.of(System.getenv("LOGCAT_FILE"));
        // The stream appends to the file with autoflush on, so each log line is in the file as
        // soon as it is written.
        ShadowLog.stream = new PrintStream(new FileOutputStream(logcat.toFile(), true), true);
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000091", "Hal", "Hello", false));

        openHelp().findPreference("log").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // RestServer's private field "store" is read first, then the field "logs" is looked up on
        // that field's declared type.
        Field store = RestServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field logsField = store.getType().getDeclaredField("logs");
        logsField.setAccessible(true);
        // The list is read once and then polled, so the server must add uploads to this same list
        // object.
        List<?> logs = (List<?>) logsField.get(store.get(server));
        waitFor(() -> !logs.isEmpty());
        // The first upload is decoded as UTF-8 and must contain the worker's start line, which
        // reached it through the log file.
        assertTrue(new String((byte[]) logs.get(0), StandardCharsets.UTF_8).contains("Start LogWorker."));
        // After the upload the log is cleared.
        waitFor(() -> {
            try {
                // The file is read again on every poll until the line is gone; IO errors are
                // wrapped because the condition cannot throw checked exceptions.
                return !Files.readString(logcat).contains("Start LogWorker.");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void licencesOpenInTheAppAndTermsAndPrivacyInTheBrowser() throws Exception {
        PreferenceFragmentCompat help = openHelp();
        help.findPreference("licenses").performClick();
        // The licences must open in WebViewActivity inside the app, not in a browser.
        WebViewActivity licences = next(WebViewActivity.class);
        // java.net.URL writes file:///x as file:/x; the web view takes both for the asset.
        assertEquals("/android_asset/licenses.html",
                Uri.parse(shadowOf((WebView) licences.findViewById(R.id.webView)).getLastLoadedUrl()).getPath());

        help.findPreference("termsOfService").performClick();
        // The intent's data string must equal the configured URL exactly, character for character.
        assertBrowserOpens(ServiceManager.getInstance().getConfigService().getTermsOfServiceURL().toString());
        help.findPreference("privacyPolicy").performClick();
        assertBrowserOpens(ServiceManager.getInstance().getConfigService().getPrivacyPolicyURL().toString());

        help.findPreference("consent").performClick();
        ConsentActivity consent = next(ConsentActivity.class);
        consent.findViewById(R.id.accept_button).performClick();
        // Accepting consent must finish ConsentActivity before the stored flag is checked.
        waitFor(consent::isFinishing);
        assertTrue(Settings.Companion.hasUMPDialogShown(app()));
    }

    private static void assertBrowserOpens(String url) {
        // getNextStartedActivity takes started intents off the queue in order, so each call checks
        // the next click's intent. If nothing was started it gives null, and getAction then fails
        // the test.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }
}
