/*
 * Parses profile picture event elements with the shared transfer attribute parsing and no extra
 * attributes.
 */
package de.belvezo.messenger.xmpp.extension;

public class ProfilePictureEventExtensionProvider extends AbstractTransferExtensionProvider<ProfilePictureEvent> {
	public ProfilePictureEventExtensionProvider() {
		super(ProfilePictureEvent.class, ProfilePictureEvent.ELEMENT);
	}
}
