/*
 * Checks that the discover tab lists the server's public groups and bots. The test sets up a user,
 * a public group it owns and a bot, then opens the third tab. It polls until the groups list holds
 * the group's subject and the bots list holds the bot's name. The helper tolerates lists that are
 * not ready yet by returning false, so the wait retries instead of failing.
 */
package de.belvezo.messenger.discover;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.util.list.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends ServerTest {

    @Test
    public void discoverTabListsThePublicGroupsAndBotsOfTheServer() throws Exception {
        user("4915100000002", "Ben");
        http("POST", "groups", "{\"subject\":\"Open Hikers\",\"publicly\":true,\"owner\":\"4915100000002\",\"members\":[]}");
        server.addBot("bot-weather", "Weather Bot", "Forecasts", null, new Date());

        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(app, TabLayoutActivity.class).putExtra("selectedTab", 2)).setup().get();

        // Both lists are filled asynchronously, so the two checks are retried together until both
        // pass.
        waitFor(() -> lists(tabs.findViewById(R.id.groups_recycler_view), "Open Hikers")
                && lists(tabs.findViewById(R.id.bots_recycler_view), "Weather Bot"));
    }

    /** Whether the discover list holds an entry of that name. */
    private static boolean lists(RecyclerView list, String name) {
        // Before the tab's content is in place, the view may be missing or carry another adapter.
        // Returning false keeps the wait going.
        if (list == null || !(list.getAdapter() instanceof ListAdapter)) {
            return false;
        }
        ListAdapter<?, ?> adapter = (ListAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Only Discover items are compared by name, so other kinds of items in the list never
            // match.
            if (item instanceof Item.Discover && name.equals(((Item.Discover) item).getName())) {
                return true;
            }
        }
        return false;
    }
}
