/*
 * Wraps a Contact or a Chat for selection lists, adding a checked flag, a chat Type and an unknown
 * flag. Contact-based instances always get Type.CHAT, while chat-based ones take the chat's own
 * type and remain unchecked and not unknown.
 */
package de.belvezo.messenger.contact.model;

import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.Type;

public class CheckContact extends Contact {

    private boolean checked;

    private Type type;

    private boolean isUnknown;

    /**
     * A known contact that starts unchecked.
     */
    public CheckContact(Contact contact) {
        this(contact, false);
    }

    public CheckContact(Contact contact, boolean checked) {
        this(contact, false, checked);
    }

    /**
     * Copies the Contact's fields one by one, so later changes to the source contact do not reach
     * this object.
     */
    public CheckContact(Contact contact, boolean isUnknown, boolean checked) {
        setLookupKey(contact.getLookupKey());
        setProfileName(contact.getProfileName());
        setJid(contact.getJid());
        setName(contact.getName());
        setProfilePicture(contact.getProfilePicture());
        setState(contact.getState());

        this.isUnknown = isUnknown;
        this.checked = checked;
        this.type = Type.CHAT;
    }

    /**
     * Lookup key and profile name are not copied from the chat, so getChipName falls back to the
     * chat name here.
     */
    public CheckContact(Chat chat) {
        setState(chat.getState());
        setProfilePicture(chat.getProfilePicture());
        setName(chat.getName());
        setJid(chat.getJid());
        this.type = chat.getType();
    }

    /**
     * Unknown contacts show their profile name when one is set; otherwise, and for all known
     * contacts, the stored name is shown.
     */
    public String getChipName() {
        return isUnknown && getProfileName() != null ? getProfileName() : getName();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isUnknown() {
        return isUnknown;
    }

}
