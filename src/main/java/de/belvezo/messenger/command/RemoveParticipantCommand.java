/*
 * Removes a contact from a group chat, both from the shown contact list and as a ban of its jid
 * sent through the GroupChangeListener. The contact comes from the base command's value, which the
 * constructor sets to null, and isEnabled decides from that contact and the current account
 * whether removal is offered. execute does nothing unless NetworkManager reports a connection.
 */
package de.belvezo.messenger.command;

import android.content.Context;

import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.chat.group.GroupChangeListener;
import de.belvezo.messenger.contact.ContactAdapter;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.StateMode;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;

import java.util.Collections;
import java.util.Objects;

public class RemoveParticipantCommand extends AbstractCommand<Context, Contact> {
    private final GroupChatRepository groupChatRepository = ServiceManager.getInstance().getGroupChatRepository();
    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();

    private final GroupChangeListener groupChangeListener;
    private final ContactAdapter contactAdapter;

    private final String groupJid;

    public RemoveParticipantCommand(Context context, String groupJid, ContactAdapter contactAdapter, GroupChangeListener groupChangeListener) {
        super(context, null);

        this.groupJid = groupJid;
        this.contactAdapter = contactAdapter;
        this.groupChangeListener = groupChangeListener;
    }

    @Override
    public boolean isEnabled() {
        Contact contact = getValue();

        if (contact == null) {
            return false;
        }

        State state = contact.getState();
        // Group owners cannot be removed; a contact with no state is not treated as an owner.
        if (state != null && state.getMode() == StateMode.OWNER) {
            return false;
        }

        // Only the group's owner, checked against the local account's jid, may remove
        // participants.
        return this.groupChatRepository.isOwner(this.groupJid, this.accountRepository.getJID());
    }

    @Override
    public void execute() {
        if (NetworkManager.INSTANCE.checkConnected(getContext())) {
            this.contactAdapter.removeItem(getValue());

            // Throws NullPointerException when no contact was set; the ban takes a list, here
            // holding one jid.
            this.groupChangeListener.ban(this.groupJid, Collections.singletonList(Objects.requireNonNull(getValue()).getJid()));
        }
    }

}
