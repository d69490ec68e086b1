/*
 * Checks how many ad placeholders the "see all" group list inserts while paging, first for an
 * unpaid user and then for a subscriber. The test registers the own account, posts another user
 * and 25 public groups it owns, opens the third tab and follows "see all" to capture the list's
 * start intent. The helper opens the list from that intent twice, once before and once after a
 * subscription bought through the support screen. On each pass it counts skeleton items inserted
 * on the way to 25 entries. The billing hook is static, so an after-hook sets it back to a
 * cancelled purchase for later tests.
 */
package de.belvezo.messenger.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.discover.list.DiscoverListActivity;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.support.SupportActivity;
import de.belvezo.messenger.util.list.ListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** Issue 8: "see all" pages through every public group; an unpaid user gets ad slots in it, a subscriber none. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverListTest extends AppTest {

    @After
    public void unpaid() {
        // Without this reset, the OK purchase response set during the test would carry over and
        // make later tests run as a subscriber.
        BillingClient.setPurchaseResponseForTests(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    @Test
    public void seeAllPagesThroughTheGroupsWithAdSlotsUntilSubscribed() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000091", "Me", "Hello", false));
        http("POST", "users", "{\"userName\":\"4915100000092\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");
        // With 25 groups the list has to load more than one page, and the helper stops only when
        // the adapter holds 25 items.
        for (int i = 0; i < 25; i++) {
            http("POST", "groups", "{\"subject\":\"Group " + i + "\",\"publicly\":true,\"owner\":\"4915100000092\",\"members\":[]}");
        }
        waitFor(NetworkManager.INSTANCE::isConnected);
        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(app(), TabLayoutActivity.class).putExtra("selectedTab", 2)).setup().get();
        waitFor(() -> tabs.findViewById(R.id.see_all_groups) != null);

        tabs.findViewById(R.id.see_all_groups).performClick();
        Intent seeAll = shadowOf(app()).getNextStartedActivity();
        assertEquals(2, adSlotsWhilePagingThrough25(seeAll));

        // The next purchase is answered with OK, so pressing subscribe succeeds.
        BillingClient.setPurchaseResponseForTests(BillingClient.BillingResponseCode.OK);
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Button subscribe = support.findViewById(R.id.subscribe_button);
        // The subscribe button stays disabled until it can be used, so clicking it earlier would
        // do nothing.
        waitFor(subscribe::isEnabled);
        subscribe.performClick();
        // The support screen finishes after the purchase. Waiting for that keeps the second pass
        // from starting while the purchase is still being handled.
        waitFor(support::isFinishing);
        // The same intent is reused, so the only difference between the passes is the
        // subscription.
        assertEquals(0, adSlotsWhilePagingThrough25(seeAll));
    }

    /** Opens the list, scrolls until all 25 groups are in, and counts the ad placeholders put in on the way. */
    private static int adSlotsWhilePagingThrough25(Intent seeAll) throws InterruptedException {
        assertEquals(DiscoverListActivity.class.getName(), seeAll.getComponent().getClassName());
        // The activity is only created here, so the observer below is registered before start and
        // resume can load the first page.
        var controller = Robolectric.buildActivity(DiscoverListActivity.class, seeAll).create();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        ListAdapter<?, ?> adapter = (ListAdapter<?, ?>) list.getAdapter();
        AtomicInteger skeletons = new AtomicInteger();
        // Inserts are inspected as they are notified, so placeholders that are later removed are
        // still counted.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                for (int i = start; i < start + count; i++) {
                    // Compared by identity with the skeleton singleton.
                    if (adapter.getItem(i) == Item.Skeleton.INSTANCE) {
                        skeletons.incrementAndGet();
                    }
                }
            }
        });
        controller.start().resume().visible();
        // Each poll scrolls far past the end to trigger the next page. The loop stops when the
        // adapter holds exactly 25 items.
        waitFor(() -> {
            list.scrollBy(0, 100000);
            return adapter.getItemCount() == 25;
        });
        // The activity is torn down so that the next pass starts with a fresh one.
        controller.pause().stop().destroy();
        return skeletons.get();
    }
}
