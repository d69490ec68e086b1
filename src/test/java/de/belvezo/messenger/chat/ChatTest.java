/*
 * Sends a text message end to end. Two chats are stored and the chats tab lists them. A click on
 * Ben's row starts the chat screen, where the typed text is sent. The last stored message must
 * reach the SEND state, and the server must have queued a push with the text for Ben. ServerTest
 * runs the REST server and registers the app's user before the test.
 */
package de.belvezo.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.chat.adapter.ChatAdapter;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.MessageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.server.PushDelivery;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest {

    /**
     * Each user name plus DOMAIN is the chat's key in the repositories, and "token-" plus the name
     * is the push token that user() registers for it.
     */
    private static final String BEN = "4915100000002";
    private static final String CARA = "4915100000003";

    @Test
    public void chatOpenedFromTheChatsTabSendsTheTypedText() throws Exception {
        user(BEN, "Ben");
        // Two chats without pictures, so that the placeholder is drawn more than once.
        ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
        ServiceManager.getInstance().getChatRepository().save(CARA + DOMAIN, "Cara", null, false, Type.CHAT);
        MessageRepository messages = ServiceManager.getInstance().getMessageRepository();

        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        RecyclerView chatList = tabs.findViewById(R.id.chatList);
        // The chats tab fills its list asynchronously, so waitFor idles the main looper until both
        // saved chats are in the adapter.
        waitFor(() -> chatList.getAdapter() != null && chatList.getAdapter().getItemCount() == 2);
        // Without a measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        chatList.measure(0, 0);
        chatList.layout(0, 0, 1000, 2000);
        // The order of the two rows is not fixed here, so Ben's position comes from the first
        // item's jid: 0 if it starts with BEN, otherwise 1.
        int ben = ((ChatAdapter) chatList.getAdapter()).getItem(0).getJid().startsWith(BEN) ? 0 : 1;
        chatList.findViewHolderForAdapterPosition(ben).itemView.performClick();
        // Robolectric records the started activity instead of starting it, so the recorded intent
        // is used to build the chat screen by hand.
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), open.getComponent().getClassName());

        VoiceChatActivity chat = Robolectric.buildActivity(VoiceChatActivity.class, open).setup().get();
        EditText bar = chat.findViewById(R.id.messageTextField);
        bar.setText("Hi Ben");
        chat.findViewById(R.id.multiButton).performClick();
        // An emptied field shows that the click took the text.
        assertEquals("", bar.getText().toString());
        waitFor(() -> {
            Message last = messages.getLastMessage(BEN + DOMAIN, Type.CHAT);
            return last != null && last.getState() == Message.State.SEND;
        });
        // fetch reads what the server queued for Ben's token; on failure the assertion message
        // prints the whole list.
        List<Map<String, String>> atBen = PushDelivery.fetch(server.apiUrl(), "token-" + BEN);
        assertTrue(atBen.toString(), atBen.stream().anyMatch(push -> "Hi Ben".equals(push.get("body"))));
    }
}
