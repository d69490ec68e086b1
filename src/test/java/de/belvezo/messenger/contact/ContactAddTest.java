package de.belvezo.messenger.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.manager.ChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 8: "add contact" on the contacts tab opens the phone book's editor; back in the app the new entry is a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactAddTest extends AppTest {

    @Test
    public void contactAddedInThePhoneBookShowsUpOnReturn() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000041", "Me", "Hello", false));
        http("POST", "users", "{\"userName\":\"+4915100000042\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");
        // The first sync, when the tab opens, has looked through the empty phone book.
        ActivityController<TabLayoutActivity> controller = openContactsTab();

        shadowOf(controller.get()).clickMenuItem(R.id.add_contact);
        assertEquals(ContactsContract.Intents.Insert.ACTION, shadowOf(app()).getNextStartedActivity().getAction());
        // The user saves Ben in the phone book's editor and comes back.
        PhoneBookSyncTest.PhoneBook.ROWS.add(new Object[]{"ben-key", "+49 151 00000042", "Ben Phone"});
        controller.pause().stop().start().resume();

        RecyclerView list = controller.get().findViewById(R.id.contactsList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Ben Phone", ((ContactAdapter) list.getAdapter()).getItem(0).getName());
    }
}
