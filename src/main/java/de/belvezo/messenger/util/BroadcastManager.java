/*
 * Sends in-app broadcasts announcing changes to chats, groups, messages, contacts, profiles and
 * connection state, and registers receivers for them. Each public send method packs its arguments
 * into a map of Serializable values keyed by IntentParamKey names. It passes that map, with one of
 * the action constants, to the private sendBroadcast, which turns the map into Intent extras and
 * limits delivery to this app's package. Receivers subscribe through registerReceiver with an
 * IntentFilter built from the same action constants and read the extras back under the same keys,
 * so each action string and its key set form a contract between both sides. All methods are static
 * and no state is kept.
 */
package de.belvezo.messenger.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BroadcastManager {
    /**
     * Action strings name each kind of event, and a receiver's IntentFilter must list the same
     * constant to get it. All values here are distinct, so one filter action matches exactly one
     * event kind.
     */
    public static final String ADD_CHAT_ACTION = "de.belvezo.messenger.chat.add";
    public static final String REMOVE_CHAT_ACTION = "de.belvezo.messenger.chat.remove";
    public static final String LEAVE_CHAT_ACTION = "de.belvezo.messenger.chat.leave";
    public static final String JOIN_CHAT_ACTION = "de.belvezo.messenger.chat.join";
    public static final String BLOCK_CHAT_ACTION = "de.belvezo.messenger.chat.block";
    public static final String CLEAR_CHAT_ACTION = "de.belvezo.messenger.chat.clear";
    public static final String UPDATE_CHAT_NAME_ACTION = "de.belvezo.messenger.chat.name.update";
    public static final String UPDATE_CHAT_DESCRIPTION_ACTION = "de.belvezo.messenger.chat.descriptionText.update";
    public static final String UPDATE_CHAT_PUBLICLY_ACTION = "de.belvezo.messenger.chat.publicly.update";
    public static final String UPDATE_CHAT_READ_ONLY_ACTION = "de.belvezo.messenger.chat.readOnly.update";
    public static final String UPDATE_CHAT_SUBSCRIPTION_ACTION = "de.belvezo.messenger.chat.subscription.update";
    public static final String UPDATE_CHAT_CREATED_DATE_ACTION = "de.belvezo.messenger.chat.createdDate.update";
    public static final String ADD_PARTICIPANTS_ACTION = "de.belvezo.messenger.group.add.participants";
    public static final String DELETE_PARTICIPANTS_ACTION = "de.belvezo.messenger.group.delete.participants";
    public static final String CONNECTION_CHANGE_ACTION = "de.belvezo.messenger.background.connection";
    public static final String MESSAGE_ACTION = "de.belvezo.messenger.chat.message";
    public static final String LAST_MESSAGE_ACTION = "de.belvezo.messenger.chat.message.last";
    public static final String UPDATE_MESSAGE_ACTION = "de.belvezo.messenger.chat.update.message";
    public static final String DELETE_MESSAGES_ACTION = "de.belvezo.messenger.chat.delete.messages";
    public static final String UPDATE_PROFILE_NAME_ACTION = "de.belvezo.messenger.chat.profilename";
    public static final String UPDATE_PROFILE_NICKNAME_ACTION = "de.belvezo.messenger.chat.profilenickname";
    public static final String UPDATE_PROFILE_PUBLICLY_ACTION = "de.belvezo.messenger.chat.profilepublicly";
    public static final String UPDATE_PROFILE_SUBSCRIPTION_ACTION = "de.belvezo.messenger.chat.profilesubscription";
    public static final String UPDATE_PROFILE_PICTURE_ACTION = "de.belvezo.messenger.chat.profilepicture";
    public static final String UPDATE_BADGE_ACTION = "de.belvezo.messenger.chat.update.badge";
    public static final String ADD_CONTACT_ACTION = "de.belvezo.messenger.contact.add";
    public static final String DELETE_CONTACT_ACTION = "de.belvezo.messenger.contact.delete";
    public static final String UPDATE_STATE_ACTION = "de.belvezo.messenger.contacts.state";
    public static final String UPDATE_CONTACT_NAME_ACTION = "de.belvezo.messenger.contact.buddy.nickname";
    public static final String NUMBER_UNREAD_MESSAGES_ACTION = "de.belvezo.messenger.contact.number.unread";
    public static final String TYPING_TEXT_ACTION = "de.belvezo.messenger.chat.typing.text";
    public static final String REPLY_NOTIFICATION_ACTION = "de.belvezo.messenger.notification.reply";
    public static final String STOP_ALL_BACKGROUND_READER_ACTION = "de.belvezo.messenger.background.stop.all.reader";
    public static final String RESTORE_COMPLETED_ACTION = "de.belvezo.messenger.backup.restore.completed";
    public static final String UNREGISTER_ACTION = "de.belvezo.messenger.unregister";
    public static final String UMP_DIALOG_CLOSED_ACTION = "de.belvezo.messenger.ump.dialog.closed";

    /**
     * Only static members; the private constructor blocks instances.
     */
    private BroadcastManager() {

    }

    /**
     * Carries only the Message under MESSAGE and no JID, unlike sendMessage and sendLastMessage.
     */
    public static void sendUpdateMessage(Context context, Message message) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.MESSAGE, message);
        sendBroadcast(context, UPDATE_MESSAGE_ACTION, params);
    }

    /**
     * Takes an ArrayList rather than a List because the value goes into a map bounded by
     * Serializable; the list is put into the map as given, under MESSAGES.
     */
    public static void sendDeleteMessages(Context context, ArrayList<Message> messages) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.MESSAGES, messages);
        sendBroadcast(context, DELETE_MESSAGES_ACTION, params);
    }

    /**
     * Both public message senders delegate to the private overload below and emit identical JID
     * and MESSAGE extras. Only the action differs, so a receiver tells a regular message from a
     * last-message update by filtering on MESSAGE_ACTION or LAST_MESSAGE_ACTION.
     */
    public static void sendMessage(Context context, String jid, Message message) {
        sendMessage(context, MESSAGE_ACTION, jid, message);
    }

    public static void sendLastMessage(Context context, String jid, Message message) {
        sendMessage(context, LAST_MESSAGE_ACTION, jid, message);
    }

    private static void sendMessage(Context context, String action, String jid, Message message) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.MESSAGE, message);
        sendBroadcast(context, action, params);
    }

    /**
     * The typing text travels under TYPING_TEXT next to the JID it is sent for.
     */
    public static void sendTypingText(Context context, String jid, String typingText) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.TYPING_TEXT, typingText);
        sendBroadcast(context, TYPING_TEXT_ACTION, params);
    }

    /**
     * Profile name and nickname updates use separate keys, PROFILE_NAME and NICKNAME, as well as
     * separate actions.
     */
    public static void sendUpdateProfileName(Context context, String jid, String profileName) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.PROFILE_NAME, profileName);
        sendBroadcast(context, UPDATE_PROFILE_NAME_ACTION, params);
    }

    /**
     * NICKNAME shares its key text with IntentParamKey.NAME, which sendUpdateContactName uses, so
     * the two broadcasts stay apart only through their action strings.
     */
    public static void sendUpdateProfileNickname(Context context, String jid, String nickname) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.NICKNAME, nickname);
        sendBroadcast(context, UPDATE_PROFILE_NICKNAME_ACTION, params);
    }

    /**
     * The boolean is boxed to Boolean, which is Serializable. It goes under PUBLICLY, the same key
     * sendUpdateChatPublicly uses, so a receiver listening to both actions must check the action
     * to know whether a profile or a chat changed.
     */
    public static void sendUpdateProfilePublicly(Context context, String jid, boolean visible) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.PUBLICLY, visible);
        sendBroadcast(context, UPDATE_PROFILE_PUBLICLY_ACTION, params);
    }

    /**
     * Uses SUBSCRIPTION, the key also used by sendUpdateChatSubscription; as with PUBLICLY, only
     * the action tells the two apart.
     */
    public static void sendUpdateProfileSubscription(Context context, String jid, boolean visible) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.SUBSCRIPTION, visible);
        sendBroadcast(context, UPDATE_PROFILE_SUBSCRIPTION_ACTION, params);
    }

    /**
     * The count is boxed to Integer under NUMBER_OF_UNREAD_MESSAGES. Type must be Serializable to
     * go into the map, and it is sent under CHAT_TYPE next to the JID.
     */
    public static void sendNumberOfUnreadMessages(Context context, String jid, Type chatType, int noum) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.NUMBER_OF_UNREAD_MESSAGES, noum);
        params.put(IntentParamKey.CHAT_TYPE, chatType);
        sendBroadcast(context, NUMBER_UNREAD_MESSAGES_ACTION, params);
    }

    /**
     * The only extra is BADGE, boxed to Integer; no JID is sent.
     */
    public static void sendUpdateBadge(Context context, int badge) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.BADGE, badge);
        sendBroadcast(context, UPDATE_BADGE_ACTION, params);
    }

    /**
     * Add, leave and join send the whole Chat under CHAT, while remove sends only the JID, so a
     * receiver reading CHAT on a remove broadcast finds no value.
     */
    public static void sendAddChat(Context context, Chat chat) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.CHAT, chat);
        sendBroadcast(context, ADD_CHAT_ACTION, params);
    }

    public static void sendRemoveChat(Context context, String jid) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        sendBroadcast(context, REMOVE_CHAT_ACTION, params);
    }

    public static void sendLeaveChat(Context context, Chat chat) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.CHAT, chat);
        sendBroadcast(context, LEAVE_CHAT_ACTION, params);
    }

    public static void sendJoinChat(Context context, Chat chat) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.CHAT, chat);
        sendBroadcast(context, JOIN_CHAT_ACTION, params);
    }

    /**
     * Besides the JID, clearing carries CHAT_TYPE, the same key sendNumberOfUnreadMessages uses.
     */
    public static void sendClearChat(Context context, String jid, Type chatType) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.CHAT_TYPE, chatType);
        sendBroadcast(context, CLEAR_CHAT_ACTION, params);
    }

    /**
     * This and the following chat property updates each send the JID plus one value under a key of
     * its own, with booleans boxed to Boolean.
     */
    public static void sendUpdateChatName(Context context, String jid, String chatName) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.CHAT_NAME, chatName);
        sendBroadcast(context, UPDATE_CHAT_NAME_ACTION, params);
    }

    public static void sendUpdateChatDescription(Context context, String jid, String chatDescriptionText) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.CHAT_DESCRIPTION, chatDescriptionText);
        sendBroadcast(context, UPDATE_CHAT_DESCRIPTION_ACTION, params);
    }

    public static void sendUpdateChatPublicly(Context context, String jid, boolean publicly) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.PUBLICLY, publicly);
        sendBroadcast(context, UPDATE_CHAT_PUBLICLY_ACTION, params);
    }

    public static void sendUpdateChatReadOnly(Context context, String jid, boolean chatReadOnly) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.CHAT_READ_ONLY, chatReadOnly);
        sendBroadcast(context, UPDATE_CHAT_READ_ONLY_ACTION, params);
    }

    public static void sendUpdateChatSubscription(Context context, String jid, boolean subscription) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.SUBSCRIPTION, subscription);
        sendBroadcast(context, UPDATE_CHAT_SUBSCRIPTION_ACTION, params);
    }

    /**
     * Date is Serializable, so it goes into the extras as is; a null date is put as a null extra.
     */
    public static void sendUpdateChatCreatedDate(Context context, String jid, Date createdDate) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.CREATED_DATE, createdDate);
        sendBroadcast(context, UPDATE_CHAT_CREATED_DATE_ACTION, params);
    }

    /**
     * BLOCKED carries the new flag, so the same action reports both blocking and unblocking.
     */
    public static void sendBlockChat(Context context, String jid, boolean blocked) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.BLOCKED, blocked);
        sendBroadcast(context, BLOCK_CHAT_ACTION, params);
    }

    /**
     * Participants are copied into a new ArrayList because List is not bounded by Serializable;
     * the copy also keeps later changes to the caller's list out of the payload. A null list
     * throws NullPointerException from the ArrayList constructor. The group's address goes under
     * GROUP_JID, not JID.
     */
    public static void sendAddParticipants(Context context, String groupJid, List<String> participants) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.GROUP_JID, groupJid);
        params.put(IntentParamKey.PARTICIPANTS, new ArrayList<>(participants));
        sendBroadcast(context, ADD_PARTICIPANTS_ACTION, params);
    }

    /**
     * Same copy and GROUP_JID rule as sendAddParticipants, plus NEW_OWNER passed through as given.
     */
    public static void sendDeleteParticipants(Context context, String groupJid, List<String> participants, String newOwner) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.GROUP_JID, groupJid);
        params.put(IntentParamKey.PARTICIPANTS, new ArrayList<>(participants));
        params.put(IntentParamKey.NEW_OWNER, newOwner);
        sendBroadcast(context, DELETE_PARTICIPANTS_ACTION, params);
    }

    /**
     * Sends the whole Contact under CONTACT, while deletion below sends only the JID.
     */
    public static void sendAddContact(Context context, Contact contact) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.CONTACT, contact);
        sendBroadcast(context, ADD_CONTACT_ACTION, params);
    }

    public static void sendDeleteContact(Context context, String jid) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        sendBroadcast(context, DELETE_CONTACT_ACTION, params);
    }

    /**
     * The name goes under NAME, whose key text equals that of NICKNAME.
     */
    public static void sendUpdateContactName(Context context, String jid, String name) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.NAME, name);
        sendBroadcast(context, UPDATE_CONTACT_NAME_ACTION, params);
    }

    /**
     * Wraps the single pair in a one-entry LinkedHashMap so every UPDATE_STATE_ACTION broadcast
     * carries a STATES map, whether one contact or many changed.
     */
    public static void sendUpdateState(Context context, String jid, State state) {
        LinkedHashMap<String, State> newStates = new LinkedHashMap<>();
        newStates.put(jid, state);
        sendUpdateStates(context, newStates);
    }

    /**
     * The caller's map is copied into a LinkedHashMap, which is Serializable and keeps the
     * caller's iteration order; a plain Map would not satisfy the Serializable bound of the params
     * map. Example: states given for "a" then "b" arrive in that order.
     */
    public static void sendUpdateStates(Context context, Map<String, State> newStates) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.STATES, new LinkedHashMap<>(newStates));
        sendBroadcast(context, UPDATE_STATE_ACTION, params);
    }

    /**
     * ProfilePicture must be Serializable to compile here; it is sent under PROFILE_PICTURE with
     * the JID.
     */
    public static void sendUpdateProfilePicture(Context context, String jid, ProfilePicture profilePicture) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.JID, jid);
        params.put(IntentParamKey.PROFILE_PICTURE, profilePicture);
        sendBroadcast(context, UPDATE_PROFILE_PICTURE_ACTION, params);
    }

    /**
     * ConnectionType is sent under CONNECTION_TYPE as the only extra.
     */
    public static void sendConnectionChange(Context context, NetworkManager.ConnectionType connectionType) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(IntentParamKey.CONNECTION_TYPE, connectionType);
        sendBroadcast(context, CONNECTION_CHANGE_ACTION, params);
    }

    /**
     * These three signals carry no extras; passing null makes sendBroadcast skip the extras loop.
     */
    public static void sendUnregister(Context context) {
        sendBroadcast(context, UNREGISTER_ACTION, null);
    }

    public static void sendRestoreCompleted(Context context) {
        sendBroadcast(context, RESTORE_COMPLETED_ACTION, null);
    }

    public static void sendUMPDialogClosed(Context context) {
        sendBroadcast(context, UMP_DIALOG_CLOSED_ACTION, null);
    }

    /**
     * setPackage limits delivery to this app's own components, which matches receivers registered
     * as not exported. Each map entry becomes one extra through putExtra(String, Serializable),
     * and a null map yields an Intent with only its action. Example: sendBlockChat(ctx, "a@h",
     * true) builds action BLOCK_CHAT_ACTION with extras jid = "a@h" and blocked = true.
     */
    private static void sendBroadcast(Context context, String actionString, Map<String, ? extends Serializable> params) {
        Intent intent = new Intent(actionString);
        intent.setPackage(context.getPackageName());
        if (params != null) {
            for (String key : params.keySet()) {
                intent.putExtra(key, params.get(key));
            }
        }
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing when any argument is null, so a caller cannot tell whether registration took
     * place. RECEIVER_NOT_EXPORTED stops other apps from delivering broadcasts to this receiver.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context != null && receiver != null && filter != null) {
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Has no null guard, unlike registerReceiver. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, including one that
     * registerReceiver skipped because of a null argument.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

}
