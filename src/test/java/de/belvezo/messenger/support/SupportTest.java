/*
 * Tests the subscription screen against the billing client. Before each test Emil is registered.
 * After each test the billing response is reset to USER_CANCELED, which also clears the recorded
 * purchases, so no test inherits a purchase. The first test waits for the price and taps
 * subscribe, then checks that nothing changed on the screen, the server or the repository. The
 * second sets the response to OK first and expects the screen to close and both subscription flags
 * to be set.
 */
package de.belvezo.messenger.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Support: the subscription screen, a refused purchase, and one the test lets through. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTest {

    private static final String PHONE = "4915100000021";

    @Before
    public void register() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), PHONE, "Emil", "Hello", false));
    }

    @After
    public void unpaid() {
        // The purchase response is static and shared by every test in the run, so it must be reset
        // here.
        BillingClient.setPurchaseResponseForTests(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    private static boolean subscribedOnServer() throws Exception {
        // The account is looked up with a one-number list, and the JSON text is searched for a
        // true subscription flag.
        return http("POST", "users/find", "[\"" + PHONE + "\"]").contains("\"subscription\":true");
    }

    @Test
    public void screenShowsThePriceAndAPurchaseIsRefusedByDefault() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Button subscribe = support.findViewById(R.id.subscribe_button);
        // Either decimal separator is accepted, because the price shown depends on the locale's
        // number format.
        waitFor(() -> subscribe.getText().toString().contains("1.99")
                || subscribe.getText().toString().contains("1,99"));
        assertTrue(((TextView) support.findViewById(R.id.subscription_info_text)).getText().toString().matches(".*1[.,]99.*"));

        subscribe.performClick();
        // The main looper is idled, the test waits half a second, and the looper is idled again.
        // This lets any background work post back and run before the negative checks below.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(support.isFinishing());
        assertFalse(subscribedOnServer());
        assertFalse(ServiceManager.getInstance().getAccountRepository().hasSubscription());
    }

    @Test
    public void purchaseLetThroughByTheTestSetsTheServerFlag() throws Exception {
        BillingClient.setPurchaseResponseForTests(BillingClient.BillingResponseCode.OK);
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Button subscribe = support.findViewById(R.id.subscribe_button);
        // The test waits until the button is enabled and only then clicks it.
        waitFor(subscribe::isEnabled);

        subscribe.performClick();

        waitFor(support::isFinishing);
        assertTrue(subscribedOnServer());
        assertTrue(ServiceManager.getInstance().getAccountRepository().hasSubscription());
    }
}
