/*
 * Lists the kinds of remote push events, from messages and group changes to profile pictures,
 * unregistering, typing, receipts and state.
 */
package de.belvezo.messenger.push.remote

enum class NotificationType {
    MESSAGE,
    FILE,
    INVITE,
    JOIN,
    BAN,
    LEAVE,
    ADD,
    DELETE,
    CHANGE_TITLE,
    CHANGE_DESCRIPTION,
    CHANGE_PUBLICLY,
    CHANGE_READ_ONLY,
    PROFILE_PICTURE,
    UNREGISTER,
    TYPING,
    CONTACT_CHANGE,
    RECEIPT,
    STATE
}
