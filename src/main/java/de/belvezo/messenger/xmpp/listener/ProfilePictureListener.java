/*
 * One callback that delivers a profile picture event together with its sender.
 */
package de.belvezo.messenger.xmpp.listener;

import de.belvezo.messenger.xmpp.extension.ProfilePictureEvent;

public interface ProfilePictureListener {

    void receiveEvent(String from, ProfilePictureEvent event);

}
