/*
 * Adds a lookup key and a profile name to the id, name and profile picture passed to
 * AbstractContact; ContactComparator and ParticipantComparator order these objects by name.
 */
package de.belvezo.messenger.service.domain;

public class Contact extends AbstractContact {

	private String lookupKey;
	private String profileName;

	public Contact() {
		super();
	}

	public Contact(String id, String name, String lookupKey, String profileName, ProfilePicture profilePicture) {

		super(id, name, profilePicture);

		this.lookupKey = lookupKey;
		this.profileName = profileName;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public boolean isOwner() {
		// Returns false when no state is set; otherwise StateMode.isOwner decides from the mode.
		return getState() != null && StateMode.isOwner(getState().getMode());
	}
}
