package de.belvezo.messenger.xmpp.extension;

/**
 * The {@link ProfilePictureEvent} is an extension element for ProfilePicture change.
 */
public class ProfilePictureEvent extends AbstractTransferExtension {

	/**
	 * The writer and the provider both use this name to match the element.
	 */
	public static final String ELEMENT = "profilePictureEvent";

	public ProfilePictureEvent() {
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}
}
