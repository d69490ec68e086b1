/*
 * Holds the string keys that senders and readers of intent extras share; interface fields are
 * implicitly public static final, so these are constants. A value is found only when both sides
 * use the same key text, and two constants with equal text address the same extra.
 */
package de.belvezo.messenger.util;

public interface IntentParamKey {

    String EDITABLE = "editable";
    String HIDE_EMOJI_BUTTON = "hideEmojiButton";
    String SHARE_MESSAGES = "shareMessages";
    String SHOW_SUPPORT_BADGE = "showSupportBadge";
    String EDIT_TEXT_RESULT = "editText";
    String EMPTY_PICTURE = "emptyPicture";
    String HINT = "hint";
    String EMPTY_ERROR_TEXT = "emptyErrorText";
    String VALIDATE = "validate";
    String VALIDATOR = "validator";
    String SEND_ONLINE_STATE = "sendOnlineState";
    String FORCE_LOWERCASE = "forceLowercase";
    String CHECKED_CONTACTS = "checkedContacts";
    String CHECKED_CONTACTS_JID = "checkedContactsJID";
    String CONTACTS = "contacts";
    String SUBJECT = "subject";
    String TITLE = "title";
    String SUB_FRAGMENT = "subFragment";
    /**
     * NAME and NICKNAME both hold "nickname", so one Intent can carry only one value under either.
     * BroadcastManager keeps contact-name and profile-nickname updates apart by action.
     */
    String NAME = "nickname";
    String JID = "jid";
    String BLOCKED = "blocked";
    String CONNECTION_TYPE = "connectionType";
    String PROFILE_NAME = "profileName";
    String NICKNAME = "nickname";
    String PUBLICLY = "publicly";
    String SUBSCRIPTION = "subscription";
    String PROFILE_PICTURE = "profilePicture";
    String BADGE = "badge";
    String CHAT = "chat";
    String CHATS = "chats";
    String CONTACT = "contact";
    String NUMBER_OF_UNREAD_MESSAGES = "noum";
    /**
     * BroadcastManager sends this as a LinkedHashMap of JID to State.
     */
    String STATES = "states";
    String NEW_OWNER = "newOwner";
    /**
     * Group participant broadcasts use GROUP_JID, not JID, for the group address; PARTICIPANTS
     * holds an ArrayList of strings.
     */
    String GROUP_JID = "groupJid";
    String PARTICIPANTS = "participants";
    String MESSAGES = "messages";
    String MESSAGE = "message";
    String TYPING_TEXT = "typingText";
    String DOWNLOAD = "download";
    String ENABLE_BACK_BUTTON = "enableBackButton";
    String MAX_CHECKED_CONTACTS = "maxCheckedContacts";
    String MAX_LENGTH = "maxLength";
    String SHOW_BACKUP_ONLY = "showBackupOnly";
    String HIDE_TOOLBAR = "hideToolbar";
    String ENABLE_SCROLLING = "enableScrolling";
    String PROFILE_VISIBILITY = "profileVisibility";
    String CHAT_TYPE = "chatType";
    String CHAT_NAME = "chatName";
    String CHAT_DESCRIPTION = "chatDescriptionText";
    String CHAT_READ_ONLY = "chatReadOnly";
    String CREATED_DATE = "createdDate";
    String MAX_LINES = "maxLines";
    String URL = "url";
    String OPEN_KEYBOARD = "openKeyboard";
    String LAYOUT_TYPE = "layoutType";
    String PHONE_NUMBER = "phoneNumber";
    String SELECTED_TAB = "selectedTab";
}
