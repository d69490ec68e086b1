/*
 * Tests the pushes the server sends when others change a group that includes the app's user. Ben,
 * and where needed Cara and Dana, are created over HTTP with their own push tokens. groupOfBen
 * lets Ben create a group with the app's user in it and pumps pushes until the app stores the
 * group. Each test then changes the group through REST calls and uses deliver to hand queued
 * pushes to the receiver until the group repository shows the change. The notifications shown are
 * checked through notified.
 */
package de.belvezo.messenger.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.google.gson.JsonParser;

import de.belvezo.messenger.R;
import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.push.PushNotificationReceiver;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.util.JidUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.PushDelivery;

/** The group pushes that the server sends when others act on a group the app is in. */
@RunWith(RobolectricTestRunner.class)
public class GroupPushTest extends AppTest {

    private static final String ME = "4915100000071";
    private static final String DOMAIN = "@chat.example";
    private static final String BEN = "4915100000072";
    private static final String CARA = "4915100000073";
    private static final String DANA = "4915100000074";

    private PushNotificationReceiver receiver;

    @Before
    public void registerMe() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Me", "Hello", false));
        receiver = Robolectric.setupService(PushNotificationReceiver.class);
        receiver.onNewToken("token-" + ME);
    }

    /**
     * Creates a user on the server and posts a push token named after the user name, so the server
     * has a token to push to.
     */
    private static void user(String userName, String name) throws Exception {
        http("POST", "users", "{\"userName\":\"" + userName + "\",\"name\":\"" + name + "\",\"publicly\":false,\"subscription\":false}");
        http("PUT", "notifications/register", "{\"userName\":\"" + userName + "\",\"token\":\"token-" + userName + "\"}");
    }

    private GroupChatRepository groups() {
        return ServiceManager.getInstance().getGroupChatRepository();
    }

    /** Ben makes a group with the app's user (and more), and the app takes the invitation. */
    private String groupOfBen(String... others) throws Exception {
        // For example, groupOfBen(CARA) sends the app's user and then Cara as members, with Cara
        // named Cara; any other extra user is named Dana.
        user(BEN, "Ben");
        String members = "\"" + ME + "\"";
        for (String other : others) {
            user(other, other.equals(CARA) ? "Cara" : "Dana");
            members += ",\"" + other + "\"";
        }
        // The server answers with the new group, and its id field is read from the JSON.
        String id = JsonParser.parseString(http("POST", "groups", "{\"subject\":\"Choir\",\"publicly\":true,\"owner\":\"" + BEN
                + "\",\"members\":[" + members + "],\"profilePicture\":null}")).getAsJsonObject().get("id").getAsString();
        // The local group is looked up by the JID built from that id. The raw id is what gets
        // returned, because the REST paths use it.
        String groupJid = JidUtil.createGroupJid(id);
        deliver(() -> groups().get(groupJid) != null);
        return id;
    }

    /**
     * Hands every push queued for the app's token to the receiver before testing the condition.
     * Checked exceptions are wrapped since the check cannot throw them.
     */
    private void deliver(java.util.function.BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            try {
                PushDelivery.deliver(server.apiUrl(), "token-" + ME, receiver::onMessageReceived);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return done.getAsBoolean();
        });
    }

    private boolean notified(int text, Object... args) {
        // Formats the string resource with the given arguments and looks for a shown notification
        // whose big text equals it. String.valueOf turns a missing big text into "null", so such
        // notifications simply don't match.
        String expected = app().getString(text, args);
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> expected.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT))));
    }

    @Test
    public void invitationAndTheOwnersChangesReachTheGroup() throws Exception {
        String id = groupOfBen();
        String jid = JidUtil.createGroupJid(id);
        waitFor(() -> notified(R.string.group_invitation));
        assertTrue(groups().getParticipantsJid(jid).contains(BEN + DOMAIN));

        // Each field is changed by its own PATCH, and the notification check below expects one
        // text per change.
        http("PATCH", "groups/" + id, "{\"subject\":\"Choir 2\"}");
        http("PATCH", "groups/" + id, "{\"description\":\"Sundays\"}");
        http("PATCH", "groups/" + id, "{\"publicly\":false}");
        http("PATCH", "groups/" + id, "{\"readOnly\":true}");
        // Only the last change is awaited; the other three are then asserted on the same stored
        // chat.
        deliver(() -> groups().get(jid).isReadOnly());
        Chat group = groups().get(jid);
        assertEquals("Choir 2", group.getName());
        assertEquals("Sundays", group.getDescriptionText());
        assertFalse(group.isPublicly());
        waitFor(() -> notified(R.string.group_change_subject) && notified(R.string.group_add_description)
                && notified(R.string.group_disable_publicly) && notified(R.string.group_enable_read_only));
    }

    @Test
    public void membersComingAndGoingAreFollowed() throws Exception {
        String id = groupOfBen();
        String jid = JidUtil.createGroupJid(id);
        user(CARA, "Cara");
        user(DANA, "Dana");

        // Cara is added by invitation while Dana joins on her own, and the two expect different
        // notification texts.
        http("PUT", "groups/" + id + "/invite", "[\"" + CARA + "\"]");
        http("PUT", "groups/" + id + "/join", "{\"member\":\"" + DANA + "\"}");
        deliver(() -> groups().getParticipantsJid(jid).containsAll(java.util.List.of(CARA + DOMAIN, DANA + DOMAIN)));
        waitFor(() -> notified(R.string.add_members, "Cara") && notified(R.string.group_join, "Dana"));

        http("DELETE", "groups/" + id + "/ban", "[\"" + CARA + "\"]");
        http("DELETE", "groups/" + id + "/leave", "{\"participant\":\"" + DANA + "\",\"newOwner\":null}");
        // Two participants remain after the ban and the leave: the app's user and Ben.
        deliver(() -> groups().getParticipantsJid(jid).size() == 2);
        // The leave text is formatted with Dana's user name, while the other texts use the display
        // name.
        waitFor(() -> notified(R.string.delete_members, "Cara") && notified(R.string.group_leave, DANA));
    }

    @Test
    public void ownerLeavingHandsTheGroupOverAndABanBlocksIt() throws Exception {
        String id = groupOfBen();
        String jid = JidUtil.createGroupJid(id);
        // Ben leaves and names the app's user as the new owner.
        http("DELETE", "groups/" + id + "/leave", "{\"participant\":\"" + BEN + "\",\"newOwner\":\"" + ME + "\"}");
        deliver(() -> groups().isOwner(jid, ME + DOMAIN) && !groups().getParticipantsJid(jid).contains(BEN + DOMAIN));

        // A second group is created because Ben no longer owns the first one.
        String other = groupOfBen();
        // Banning the app's user from the group must make the app block it and show the ban
        // notification.
        http("DELETE", "groups/" + other + "/ban", "[\"" + ME + "\"]");
        deliver(() -> groups().isBlocked(JidUtil.createGroupJid(other)));
        waitFor(() -> notified(R.string.group_ban));
    }
}
