/*
 * Covers creating and leaving a group. GroupActivity is opened as if back from contact selection,
 * with two temp images in the cache, and must forward the picture to GroupContactsActivity with
 * both files still present. CreateGroupCoroutine then creates the group of ME, Ben and Cara, which
 * must appear on the server and locally. GroupChatManager.leave hands ownership to Ben, after
 * which ME is gone from the server's group and the local copy is blocked.
 */
package de.belvezo.messenger.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.manager.GroupChatManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.util.JidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupTest extends ServerTest {

    private static final String BEN = "4915100000002";
    private static final String CARA = "4915100000003";

    @Test
    public void createdGroupIsOnTheServerAndLeavingHandsItToTheNewOwner() throws Exception {
        user(BEN, "Ben");
        user(CARA, "Cara");
        // Back from contact selection, the first step holds its own temp copies of the picture.
        File cache = ServiceManager.getInstance().getFileSystemService().getCacheDirectory();
        // Two PNG files under the cache names that the first step treats as its temp copies, one
        // for the thumbnail and one for the crop.
        ProfilePicture picture = new ProfilePicture(png(new File(cache, "temp_thumb.png")).toURI(),
                png(new File(cache, "temp_crop.png")).toURI(), "image/png");
        Intent back = new Intent(app, GroupActivity.class).putExtra("profilePicture", picture).putExtra("publicly", false)
                .putStringArrayListExtra("checkedContactsJID", new ArrayList<>(List.of(BEN + DOMAIN)));
        GroupActivity first = Robolectric.buildActivity(GroupActivity.class, back).setup().get();
        ((EditText) first.findViewById(R.id.subjectTextView)).setText("Hiking");
        // The forward menu item starts the next step, and the application shadow yields its
        // intent.
        shadowOf(first).clickMenuItem(R.id.forward);
        Intent forward = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupContactsActivity.class.getName(), forward.getComponent().getClassName());
        ProfilePicture forwarded = (ProfilePicture) forward.getSerializableExtra("profilePicture");
        assertNotNull("picture forwarded", forwarded);
        // The forwarded copies must exist as files, not just as URIs in the intent.
        assertTrue(new File(forwarded.getThumb()).exists() && new File(forwarded.getUri()).exists());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The host gets the app theme before the coroutine uses it.
        activity.setTheme(R.style.AppTheme);
        ArrayList<CheckContact> members = new ArrayList<>(List.of(
                new CheckContact(new Contact(BEN + DOMAIN, "Ben", null, null, null)),
                new CheckContact(new Contact(CARA + DOMAIN, "Cara", null, null, null))));

        CoroutineManager.INSTANCE.launch(new CreateGroupCoroutine(activity, null, "Hiking", members, false));
        waitFor(() -> groupsOf(ME).size() == 1);
        JsonObject group = groupsOf(ME).get(0).getAsJsonObject();
        assertEquals("Hiking", group.get("subject").getAsString());
        assertEquals(ME, group.get("owner").getAsString());
        // Two members although three people are in the group, because the server keeps the owner
        // apart from the members array.
        assertEquals(2, group.getAsJsonArray("members").size());
        String groupJid = JidUtil.createGroupJid(group.get("id").getAsString());
        GroupChatRepository groups = ServiceManager.getInstance().getGroupChatRepository();
        // Locally the owner is a participant too, hence three.
        waitFor(() -> groups.get(groupJid) != null && groups.getParticipantsJid(groupJid).size() == 3);

        // Ben's full JID names the new owner, and assertTrue requires the call to report success.
        assertTrue(GroupChatManager.INSTANCE.leave(app, groupJid, BEN + DOMAIN));

        JsonObject left = JsonParser.parseString(http("GET", "groups/" + group.get("id").getAsString(), null)).getAsJsonObject();
        assertEquals(BEN, left.get("owner").getAsString());
        // ME's user name must appear nowhere in the group's JSON, neither as owner nor among the
        // members.
        assertFalse(left.toString().contains(ME));
        assertTrue(groups.get(groupJid).isBlocked());
        assertFalse(groups.getParticipantsJid(groupJid).contains(ME + DOMAIN));
    }
}
