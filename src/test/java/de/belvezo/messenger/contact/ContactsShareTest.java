package de.belvezo.messenger.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.server.PushDelivery;

/** Issue 8: a text shared from another app goes to the contact chosen in the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsShareTest extends AppTest {

    private static final String BEN = "4915100000052";

    @Test
    public void sharedTextReachesTheChosenContact() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000051", "Me", "Hello", false));
        http("POST", "users", "{\"userName\":\"" + BEN + "\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");
        http("PUT", "notifications/register", "{\"userName\":\"" + BEN + "\",\"token\":\"token-" + BEN + "\"}");
        ServiceManager.getInstance().getContactRepository().save(BEN + "@chat.example", "Ben", "ben-key");
        waitFor(NetworkManager.INSTANCE::isConnected);

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        assertEquals(ContactsShareActivity.class.getName(), app().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        ContactsShareActivity share = Robolectric.buildActivity(ContactsShareActivity.class, send).setup().get();
        RecyclerView list = share.findViewById(R.id.checkedContactsListView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(share).clickMenuItem(R.id.finish);
        next(VoiceChatActivity.class);

        waitFor(() -> {
            try {
                List<Map<String, String>> atBen = PushDelivery.fetch(server.apiUrl(), "token-" + BEN);
                return atBen.stream().anyMatch(push -> "Look at this".equals(push.get("body")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
