/*
 * Holds the identity, display name, picture and state of a chat or contact as plain getters and
 * setters with no checks, so any field can be null.
 */
package de.belvezo.messenger.service.domain;

import java.io.Serializable;

/**
 * The fields that chats and contacts share: the JID, the display name, the profile picture and the
 * current state.
 */
public abstract class AbstractContact implements Serializable {

	private String jid;
	private String name;
	private ProfilePicture profilePicture;
	private State state;

	/**
	 * Leaves every field null, the state included.
	 */
	public AbstractContact() {
	}

	/**
	 * The state is left null here and has to be set through setState.
	 */
	public AbstractContact(String jid, String name, ProfilePicture profilePicture) {
		this.jid = jid;
		this.name = name;
		this.profilePicture = profilePicture;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProfilePicture getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(ProfilePicture profilePicture) {
		this.profilePicture = profilePicture;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
