/*
 * Creates a public group directly on the server, owned by Ben and with no other members, then
 * joins it through GroupChatManager. The server must then list one group for ME, and the local
 * repository must hold it unblocked, with ME and Ben as participants.
 */
package de.belvezo.messenger.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.util.JidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest extends ServerTest {

    private static final String BEN = "4915100000002";
    private static final String CARA = "4915100000003";

    @Test
    public void joiningAPublicGroupAddsMeThereAndHere() throws Exception {
        user(BEN, "Ben");
        // The response body is JSON; its id is turned into the group's JID for the join call.
        String id = JsonParser.parseString(http("POST", "groups",
                "{\"subject\":\"Open\",\"publicly\":true,\"owner\":\"" + BEN + "\",\"members\":[]}"))
                .getAsJsonObject().get("id").getAsString();
        String groupJid = JidUtil.createGroupJid(id);

        assertTrue(GroupChatManager.INSTANCE.join(app, groupJid));

        assertEquals(1, groupsOf(ME).size());
        GroupChatRepository groups = ServiceManager.getInstance().getGroupChatRepository();
        assertFalse(groups.get(groupJid).isBlocked());
        // Local participants are full JIDs, hence the DOMAIN suffix; containsAll lets further
        // entries pass.
        assertTrue(groups.getParticipantsJid(groupJid).containsAll(List.of(ME + DOMAIN, BEN + DOMAIN)));
    }
}
