/*
 * Creates a group of ME and Ben, changes it through the UI, and reads each change back from the
 * server. Subject and description go through EditActivity, driven by edit, which fills in the
 * screen the info activity started for a result and hands the result back by hand. The two
 * switches on the settings screen are then turned on and saved. group fetches the group's current
 * JSON from the server on every call.
 */
package de.belvezo.messenger.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.common.EditActivity;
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

/** Issue 8: the owner edits subject and description on the group info screen, and the group settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest extends AppTest {

    private static final String ME = "4915100000021";
    private static final String BEN = "4915100000022";

    @Test
    public void infoAndSettingsScreensChangeTheGroupOnTheServer() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Me", "Hello", false));
        http("POST", "users", "{\"userName\":\"" + BEN + "\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoroutineManager.INSTANCE.launch(new CreateGroupCoroutine(host, null, "Hiking", new ArrayList<>(List.of(
                new CheckContact(new Contact(BEN + "@chat.example", "Ben", null, null, null)))), false));
        waitFor(() -> !ServiceManager.getInstance().getChatRepository().getAll().isEmpty());
        // The first stored chat is the new group.
        String groupJid = ServiceManager.getInstance().getChatRepository().getAll().get(0).getJid();
        waitFor(NetworkManager.INSTANCE::isConnected);

        ActivityManager.openInfoActivity(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), ServiceManager.getInstance().getChatRepository().get(groupJid), null);
        GroupInfoActivity info = next(GroupInfoActivity.class);
        info.findViewById(R.id.editSubjectButton).performClick();
        // Each edit button starts its own EditActivity, so each click is followed at once by edit,
        // which takes the next request.
        edit(info, "Climbing");
        info.findViewById(R.id.editDescriptionButton).performClick();
        edit(info, "Ropes and rocks");
        // Waits for the later of the two edits to reach the server, then checks the earlier one,
        // the subject.
        waitFor(() -> "Ropes and rocks".equals(group(groupJid).get("description").getAsString()));
        assertEquals("Climbing", group(groupJid).get("subject").getAsString());

        shadowOf(info).clickMenuItem(R.id.group_settings);
        GroupSettingsActivity settings = next(GroupSettingsActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.visibility).findViewById(R.id.switchView)).setChecked(true);
        ((SwitchCompat) settings.findViewById(R.id.permission).findViewById(R.id.switchView)).setChecked(true);
        shadowOf(settings).clickMenuItem(R.id.finish);
        // The server values are read only once the settings screen is finishing.
        waitFor(settings::isFinishing);
        assertTrue(group(groupJid).get("publicly").getAsBoolean());
        assertTrue(group(groupJid).get("readOnly").getAsBoolean());
    }

    /** Fills in the edit screen the host started for a result and hands the result back. */
    private static void edit(Activity host, String text) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText(text);
        shadowOf(edit).clickMenuItem(R.id.finish);
        // Passes the edit screen's result code and data to the host, as Robolectric does not
        // deliver them by itself.
        shadowOf(host).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static JsonObject group(String groupJid) {
        try {
            // Fetches the group by the name part of its JID; any failure is rethrown unchecked.
            return JsonParser.parseString(http("GET", "groups/" + JidUtil.createName(groupJid), null)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
