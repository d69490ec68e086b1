/*
 * Registers Mia, opens the contacts tab over a phone book holding one entry, Dora, who is not a
 * contact, and invites her from InviteContactsActivity. The SMS intent must carry her number with
 * its spaces removed and the invite text formatted with Mia's name and the download address.
 */
package de.belvezo.messenger.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.manager.ChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The contacts tab's invite button lists the phone book entries that are no contacts; a checked one gets an SMS invitation. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends AppTest {

    @Test
    public void checkedPhoneBookEntryIsInvitedBySms() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000051", "Mia", "Hello", false));
        ActivityController<TabLayoutActivity> controller = openContactsTab(new Object[]{"dora-key", "+49 151 00000052", "Dora Phone"});

        controller.get().findViewById(R.id.inviteButton).performClick();
        InviteContactsActivity invite = next(InviteContactsActivity.class);
        RecyclerView list = invite.findViewById(R.id.checkedContactsListView);
        // The list fills later, so the test waits for its single entry.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        // Laying out the list makes its view holders, so row 0 can be clicked.
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(invite).clickMenuItem(R.id.finish);

        Intent sms = shadowOf(app()).getNextStartedActivity();
        // The phone book's "+49 151 00000052" arrives without spaces.
        assertEquals("+4915100000052", sms.getStringExtra("address"));
        assertEquals(app().getString(R.string.invite_sms, "Mia", "https://www.chat-service.example/download"), sms.getStringExtra("sms_body"));
    }
}
