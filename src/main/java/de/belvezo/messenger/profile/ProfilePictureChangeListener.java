package de.belvezo.messenger.profile;

import de.belvezo.messenger.service.domain.ProfilePicture;

/**
 * Receives picture changes, edit checks and download requests from ProfileImageFragment, keyed by
 * jid.
 */
public interface ProfilePictureChangeListener {
    void setProfilePicture(String jid, ProfilePicture profilePicture);
    void setEditable(boolean editable);
    /**
    * @return true if the clicking on the edit button can be executed
    */
    boolean onPreExecuteEditButton();
    void downloadProfilePicture(String jid);
}
