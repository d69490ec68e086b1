/*
 * Drives the sign-up and start screens through Robolectric against the REST server of AppTest, and
 * checks each step both on the server and in the app's repositories. Each test builds a screen
 * with Robolectric.buildActivity and takes the following one with the inherited next(...), so the
 * chain of activities is walked one started intent at a time. Checks that depend on the code log,
 * toasts or fragment pages go through waitFor, since that work finishes after the call that starts
 * it.
 */
package de.belvezo.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.registry.RegistryActivity;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.update.Updater;
import de.belvezo.messenger.verify.Country;
import de.belvezo.messenger.verify.VerifyActivity;
import de.belvezo.messenger.verify.VerifyCodeActivity;
import de.belvezo.messenger.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 6: the start of a new and of a registered user, and the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * The number in international form; it goes into the regex for the code log and,
     * percent-encoded as %2B4915100000007, into the server path.
     */
    private static final String PHONE = "+4915100000007";

    @Test
    public void newUserSignsUpAndReachesTheTabs() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        WelcomeActivity welcome = next(WelcomeActivity.class);
        welcome.findViewById(R.id.acceptButton).performClick();

        VerifyActivity verify = next(VerifyActivity.class);
        Spinner countries = verify.findViewById(R.id.countrySpinner);
        // Picks the DE entry by its country code rather than by position; with no break, a second
        // DE entry would win.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("DE".equals(((Country) countries.getItemAtPosition(i)).getCode())) {
                countries.setSelection(i);
            }
        }
        // Lets the work the selection posted to the main looper run before the number is typed and
        // the forward item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) verify.findViewById(R.id.phoneNumberText)).setText("15100000007");
        // Forward opens a confirmation dialog, and its positive button sends the number on.
        shadowOf(verify).clickMenuItem(R.id.forward);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        VerifyCodeActivity verifyCode = next(VerifyCodeActivity.class);
        String[] code = new String[1];
        // The code is read from the log of the tag PhoneAuthStandIn. The backslash before PHONE
        // escapes its '+' in the regex. The assignment inside the condition stores the six digits
        // of the first match, and the null check is always true after find.
        waitFor(() -> ShadowLog.getLogsForTag("PhoneAuthStandIn").stream().anyMatch(log -> {
            Matcher matcher = Pattern.compile("code for \\" + PHONE + ": (\\d{6})").matcher(log.msg);
            return matcher.find() && (code[0] = matcher.group(1)) != null;
        }));
        ((EditText) verifyCode.findViewById(R.id.codeTextView)).setText(code[0]);

        // Typing the six digits alone leads on to the registry screen; no button is pressed.
        RegistryActivity registry = next(RegistryActivity.class);
        ((EditText) registry.findViewById(R.id.chatNameText)).setText("Anna");
        shadowOf(registry).clickMenuItem(R.id.finish);

        TabLayoutActivity tabs = next(TabLayoutActivity.class);
        // The server, the account and the tab pager must all show the finished sign-up.
        assertTrue(http("GET", "users/%2B4915100000007/registered", null).contains("true"));
        assertTrue(ServiceManager.getInstance().getAccountRepository().isVerified());
        assertNotNull(tabs.viewPager.getAdapter());
    }

    @Test
    public void signUpStopsAtAWrongCodeAndAnEmptyName() throws Exception {
        Intent intent = new Intent(app(), VerifyCodeActivity.class).putExtra("phoneNumber", PHONE);
        VerifyCodeActivity verifyCode = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        // Waits until a code has been logged for the number, so the wrong code is checked against
        // one that was really sent.
        waitFor(() -> !ShadowLog.getLogsForTag("PhoneAuthStandIn").isEmpty());
        ((EditText) verifyCode.findViewById(R.id.codeTextView)).setText("000000");
        waitFor(() -> verifyCode.getString(R.string.wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code shows a toast and starts no further screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        intent = new Intent(app(), RegistryActivity.class).putExtra("phoneNumber", PHONE);
        RegistryActivity registry = Robolectric.buildActivity(RegistryActivity.class, intent).setup().get();
        // Finishing with the name field left empty starts nothing and leaves the number
        // unregistered on the server.
        shadowOf(registry).clickMenuItem(R.id.finish);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(http("GET", "users/%2B4915100000007/registered", null).contains("false"));
    }

    @Test
    public void registeredUserRunsTheUpdatesAndLandsOnTheChatsTab() throws Exception {
        // With a registered account and both permissions granted, the launch goes straight to the
        // tabs.
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000008", "Ben", "Hello", false));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        TabLayoutActivity tabs = next(TabLayoutActivity.class);
        // Position 1 is the chats tab, as in the title order of eachTabOpens.
        assertTrue(tabs.isSelected(1));
        assertTrue(Updater.getInstance().hasAllInstalled());
    }

    @Test
    public void eachTabOpens() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000009", "Cleo", "Hello", false));
        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        int[] titles = {R.string.contacts, R.string.chats, R.string.discover, R.string.profile};
        for (int position = 0; position < 4; position++) {
            tabs.viewPager.setCurrentItem(position, false);
            // Each page is found by the tag "f" plus its position, e.g. "f2" for discover, and the
            // toolbar title is compared only once that page is added.
            String tag = "f" + position;
            waitFor(() -> {
                Fragment page = tabs.getSupportFragmentManager().findFragmentByTag(tag);
                return page != null && page.isAdded();
            });
            assertEquals(tabs.getString(titles[position]), ((TextView) tabs.findViewById(R.id.toolbar_title)).getText().toString());
        }
    }
}
