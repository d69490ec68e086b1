/*
 * Checks that members are invited and banned through the group info screen. ME registers, three
 * users are created on the server, and CreateGroupCoroutine makes a group with Ben and Cara. In
 * the picker started from the info screen, tapping Dora checks her and tapping Cara unchecks her,
 * and the picker's result is handed back by hand. The server must then list Ben and Dora as
 * members, and the repository and the shown participant list must list them plus ME.
 */
package de.belvezo.messenger.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.contact.ContactAdapter;
import de.belvezo.messenger.contact.ContactsCheckActivity;
import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.JidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Issue 8: the owner invites and bans members through the contact check list of the group info screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends AppTest {

    private static final String ME = "4915100000031";
    private static final String BEN = "4915100000032";
    private static final String CARA = "4915100000033";
    private static final String DORA = "4915100000034";

    @Test
    public void checkListInvitesTheCheckedAndBansTheUnchecked() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Me", "Hello", false));
        for (String user : List.of(BEN, CARA, DORA)) {
            http("POST", "users", "{\"userName\":\"" + user + "\",\"name\":\"U" + user + "\",\"publicly\":false,\"subscription\":false}");
        }
        // Dora is stored as a local contact but is not in the group, so tapping her row checks
        // her.
        ServiceManager.getInstance().getContactRepository().save(DORA + "@chat.example", "Dora", "dora-key");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoroutineManager.INSTANCE.launch(new CreateGroupCoroutine(host, null, "Hiking", new ArrayList<>(List.of(
                new CheckContact(new Contact(BEN + "@chat.example", "Ben", null, null, null)),
                new CheckContact(new Contact(CARA + "@chat.example", "Cara", null, null, null)))), false));
        waitFor(() -> !ServiceManager.getInstance().getChatRepository().getAll().isEmpty());
        // The first stored chat is the new group, and its JID keys every later lookup.
        String groupJid = ServiceManager.getInstance().getChatRepository().getAll().get(0).getJid();
        waitFor(NetworkManager.INSTANCE::isConnected);
        ActivityManager.openInfoActivity(Robolectric.buildActivity(AppCompatActivity.class).setup().get(),
                ServiceManager.getInstance().getChatRepository().get(groupJid), null);
        GroupInfoActivity info = next(GroupInfoActivity.class);

        info.findViewById(R.id.addParticipantsButton).performClick();
        // The picker is built from the request intent so it gets its extras, and that same request
        // is passed back with the picker's result code and data, since Robolectric does not route
        // results between activities by itself.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        ContactsCheckActivity picker = Robolectric.buildActivity(ContactsCheckActivity.class, request).setup().get();
        RecyclerView list = picker.findViewById(R.id.checkedContactsListView);
        tap(list, DORA);
        tap(list, CARA);
        shadowOf(picker).clickMenuItem(R.id.finish);
        shadowOf(info).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // members() sorts, and BEN sorts before DORA; the owner ME is not in the server's members
        // array, Cara is gone and Dora is added.
        waitFor(() -> members(groupJid).equals(List.of(BEN, DORA)));
        // Locally the owner counts as a participant, so all three full JIDs are expected, sorted
        // to compare with the sorted repository list.
        List<String> expected = List.of(BEN, DORA, ME).stream().map(u -> u + "@chat.example").sorted().toList();
        assertEquals(expected, ServiceManager.getInstance().getGroupChatRepository().getParticipantsJid(groupJid).stream().sorted().toList());
        ContactAdapter shown = (ContactAdapter) ((RecyclerView) info.findViewById(R.id.participiantList)).getAdapter();
        // The shown participant list is polled until it matches too.
        waitFor(() -> shown.getItems().stream().map(Contact::getJid).sorted().toList().equals(expected));
    }

    /** Taps the row of that user in the check list. */
    private static void tap(RecyclerView list, String user) throws InterruptedException {
        ContactAdapter adapter = (ContactAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if ((user + "@chat.example").equals(adapter.getItem(i).getJid())) {
                // A copy of i that the lambda can capture; the adapter may have the row before its
                // view holder exists, hence the wait.
                int position = i;
                waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                return;
            }
        }
        // Reached only when no row carries that user's JID.
        throw new AssertionError(user + " not in the list");
    }

    private static List<String> members(String groupJid) {
        try {
            List<String> members = new ArrayList<>();
            // The server addresses the group by the name part of its JID.
            JsonParser.parseString(http("GET", "groups/" + JidUtil.createName(groupJid), null)).getAsJsonObject()
                    .getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
            members.sort(null);
            return members;
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so the method declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
