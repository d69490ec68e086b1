/*
 * Drives a bot chat through the UI, starting from the tab screen opened on tab index 2, where the
 * Weather Bot row is found and clicked. Each screen that a click starts is built by next from the
 * started intent. A text sent in the chat must end up in the message repository as sent. The
 * toolbar title then leads to the info screen, whose fields must match the bot seeded on the
 * server.
 */
package de.belvezo.messenger.chat.bot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.discover.Item;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.list.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * A bot picked in the discover tab opens its chat, takes a text, and its title opens the bot's
 * info page with name and description.
 */
@RunWith(RobolectricTestRunner.class)
public class BotChatTest extends ServerTest {

    @Test
    public void botFromTheDiscoverTabTakesATextAndShowsItsInfo() throws Exception {
        // Seeds the server with the bot whose name and description the info screen is later
        // checked against.
        server.addBot("bot-weather", "Weather Bot", "Forecasts", null, new Date());
        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(app, TabLayoutActivity.class).putExtra("selectedTab", 2)).setup().get();
        // A one-element array lets the lambda write the row it finds; -1 means not found yet, and
        // the loop keeps the last matching row.
        int[] position = {-1};
        waitFor(() -> {
            RecyclerView bots = tabs.findViewById(R.id.bots_recycler_view);
            if (bots != null && bots.getAdapter() instanceof ListAdapter<?, ?> adapter) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i) instanceof Item.Discover bot && "Weather Bot".equals(bot.getName())) {
                        position[0] = i;
                    }
                }
            }
            return position[0] >= 0;
        });
        RecyclerView bots = tabs.findViewById(R.id.bots_recycler_view);
        // A RecyclerView makes view holders only once it is laid out, so without measure and
        // layout, findViewHolderForAdapterPosition would return null.
        bots.measure(0, 0);
        bots.layout(0, 0, 1000, 1000);
        bots.findViewHolderForAdapterPosition(position[0]).itemView.performClick();

        BotChatActivity chat = next(BotChatActivity.class);
        assertEquals("Weather Bot", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.messageTextField)).setText("Rain tomorrow?");
        chat.findViewById(R.id.multiButton).performClick();
        waitFor(() -> {
            // The chat is keyed by the bot id with DOMAIN appended plus the BOT type, and the text
            // must be in state SEND, not merely stored.
            Message last = ServiceManager.getInstance().getMessageRepository().getLastMessage("bot-weather" + DOMAIN, Type.BOT);
            return last != null && "Rain tomorrow?".equals(last.getText()) && last.getState() == Message.State.SEND;
        });

        chat.findViewById(R.id.toolbar_title_layout).performClick();
        BotInfoActivity info = next(BotInfoActivity.class);
        waitFor(() -> info.findViewById(R.id.descriptionTextView) != null);
        assertEquals("Weather Bot", ((TextView) info.findViewById(R.id.subjectTextView)).getText().toString());
        assertEquals("Forecasts", ((TextView) info.findViewById(R.id.descriptionTextView)).getText().toString());
    }

    private <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        // The array lets the lambda store the intent, which is reused so the built activity gets
        // the same extras.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }
}
