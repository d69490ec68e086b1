/*
 * Sends two texts from Ben through the server while the chats tab is shown and delivers the
 * pushes. It then opens the chat and uses the row's context menu to clear the chat and delete it.
 * List rows exist only once the RecyclerView is measured and laid out, so row does that before
 * each lookup, and contextMenu drives the menu dialog and then the confirmation dialog.
 */
package de.belvezo.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.MessageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ben's two texts come in while the chats tab is open: his row shows the unread badge, and the chat,
 * opened, the unread counter. The chat's context menu then clears it and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCleanTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void chatsTabCountsUnreadTextsThenClearsAndDeletesTheChat() throws Exception {
        user(BEN, "Ben");
        MessageRepository messages = ServiceManager.getInstance().getMessageRepository();
        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        RecyclerView chatList = tabs.findViewById(R.id.chatList);
        // The list gets its adapter only after setup has returned, so the test waits for it before
        // sending.
        waitFor(() -> chatList.getAdapter() != null);
        for (String text : new String[] {"One", "Two"}) {
            // Each text carries its own receipt id, ben-One and ben-Two.
            http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"text\":\"" + text + "\",\"receiptId\":\"ben-" + text + "\"}");
        }
        // Pushes are delivered again on every poll until both texts count as unread.
        waitFor(() -> {
            deliverPushes();
            return messages.getNumberOfUnreadMessages(BEN + DOMAIN, Type.CHAT) == 2;
        });
        waitFor(() -> chatList.getAdapter().getItemCount() == 1
                && "2".equals(((TextView) row(chatList).findViewById(R.id.badge_text)).getText().toString()));

        // Opened, the chat shows the counter above the unread texts, which are read then.
        row(chatList).performClick();
        // The click started the chat; its intent is taken from the tabs activity and built into a
        // real screen.
        VoiceChatActivity chat = Robolectric.buildActivity(VoiceChatActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        RecyclerView messageList = chat.findViewById(R.id.messages_list);
        // Measuring and laying out the list creates its view holders, and the counter row then
        // sits at adapter position 2.
        messageList.measure(0, 0);
        messageList.layout(0, 0, 1000, 2000);
        assertEquals("2 " + chat.getString(R.string.unread_messages),
                ((TextView) messageList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.counter_text)).getText().toString());
        // The badge in the chats row hides once the texts have been read.
        assertEquals(0, messages.getNumberOfUnreadMessages(BEN + DOMAIN, Type.CHAT));
        waitFor(() -> row(chatList).findViewById(R.id.badge_layout).getVisibility() != View.VISIBLE);

        contextMenu(tabs, chatList, R.string.clear_chat);
        waitFor(() -> messages.getMessages(BEN + DOMAIN, Type.CHAT).isEmpty() && row(chatList).findViewById(R.id.lastMessageText).getVisibility() == View.GONE);
        // Clearing empties the messages and hides the last-message line, but the chat itself
        // stays.
        assertTrue(ServiceManager.getInstance().getChatRepository().exist(BEN + DOMAIN));

        contextMenu(tabs, chatList, R.string.delete_chat);
        waitFor(() -> chatList.getAdapter().getItemCount() == 0);
        assertFalse(ServiceManager.getInstance().getChatRepository().exist(BEN + DOMAIN));
    }

    /**
     * findViewHolderForAdapterPosition finds only rows that are laid out, so the list is laid out
     * at 1000 by 2000 pixels first.
     */
    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Long-presses the first chat, picks the menu item of that title and confirms. */
    private static void contextMenu(TabLayoutActivity tabs, RecyclerView list, int title) throws InterruptedException {
        row(list).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        android.widget.ListView items = ((android.app.AlertDialog) menu).getListView();
        String wanted = tabs.getString(title);
        int index = -1;
        // Matches each item's text against the wanted title; with duplicates the last one wins,
        // and with no match the assertion fails.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (wanted.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                index = i;
            }
        }
        assertTrue(wanted + " offered", index >= 0);
        shadowOf((android.app.AlertDialog) menu).clickOnItem(index);
        // Waits for a dialog other than the menu, which is the confirmation, before pressing its
        // positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
