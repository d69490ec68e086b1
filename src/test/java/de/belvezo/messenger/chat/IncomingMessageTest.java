/*
 * Opens Ben's chat, then has the server send first a typing notice and then a text from Ben to the
 * app's user. Neither reaches the app by itself: deliverPushes hands the queued pushes to the
 * receiver, so each wait loop delivers on every round. The toolbar subtitle is checked for the
 * typing text, and the message list is checked both in its adapter and in the bound row.
 */
package de.belvezo.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.adapter.MessageAdapter;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * While the chat with Ben is open, Ben types and then writes: the toolbar shows that he types, and
 * his text comes into the list through the push path.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void textAndTypingOfThePartnerComeIntoTheOpenChat() throws Exception {
        user(BEN, "Ben");
        Chat chat = ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
        // The chat opens as from its notification.
        Intent open = shadowOf(ActivityManager.createChatPendingIntent(app, chat, true, false)).getSavedIntent();
        VoiceChatActivity activity = Robolectric.buildActivity(VoiceChatActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        TextView subtitle = activity.findViewById(R.id.toolbar_subtitle);

        // The server queues a typing push for the app's user, which only deliverPushes passes on.
        http("POST", "messages/typing", "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"typing\":true}");
        waitFor(() -> {
            deliverPushes();
            return app.getString(R.string.chat_writing).equals(subtitle.getText().toString());
        });

        // The receiptId gives the incoming message its own key on the server.
        http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"text\":\"Hi there\",\"receiptId\":\"ben-in-1\"}");
        // The adapter is read once here; the loop below checks its count after each delivery.
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        waitFor(() -> {
            deliverPushes();
            return adapter.getItemCount() == 1;
        });
        assertEquals("Hi there", adapter.getItem(0).getText());
        // The list needs a measure and layout before it has view holders to look up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row's view is checked as well as the adapter, so a binding that drops the text fails
        // too.
        TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_text_view);
        assertEquals("Hi there", row.getText().toString());
    }
}
