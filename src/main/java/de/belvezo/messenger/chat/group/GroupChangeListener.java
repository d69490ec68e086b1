/*
 * Callback contract for group changes: updating the description or subject by group id, and
 * inviting or banning member JIDs.
 */
package de.belvezo.messenger.chat.group;

import java.util.List;

public interface GroupChangeListener {

    void updateDescription(final String groupId, final String description);

    void updateSubject(final String groupId, final String subject);

    void invite(final String invitee, final List<String> memberJIDs);

    void ban(final String groupId, final List<String> memberJIDs);

}
