/*
 * Callback contract for group chat events: participants added or removed, invitations, departures,
 * bans and subject changes, all but bans naming the group's JID.
 */
package de.belvezo.messenger.xmpp.listener;

import java.util.List;

public interface GroupChatChangeListener {

    void add(final String groupJid, final List<String> participantJids);

    void delete(final String groupJid, final List<String> participantJids);

    void invitation(final String groupJid);

    void leave(final String groupJid, final String jidToRemove, final String reason);

    /**
     * Unlike the other callbacks, receives no group JID, only the affected user's.
     */
    void ban(final String affectedUserJid);

    void changeSubject(final String groupJid, final String newSubject);

}
