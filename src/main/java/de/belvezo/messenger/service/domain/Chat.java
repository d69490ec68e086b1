/*
 * Holds the mutable data of a chat, on top of the id, name and profile picture passed to
 * AbstractContact: its type, flags such as blocked or read-only, unread count, last message and
 * dates. Each constructor fills a different set of fields, and the fields it leaves out keep their
 * defaults. ChatComparator reads lastActivity, falling back to created, to order chats newest
 * first.
 */
package de.belvezo.messenger.service.domain;

import java.util.Date;

public class Chat extends AbstractContact {

	private boolean subscription;
	private String descriptionText;
	private boolean publicly;
	private boolean readOnly;
	/**
	 * Starts at zero for every instance, because no constructor sets it.
	 */
	private int numberOfUnreadMessages = 0;
	private Message lastMessage;
	private String typingText;
	/**
	 * Defaults to false; only the constructors that take a blocked argument change it.
	 */
	private boolean blocked = false;
	private Type type;
	private Date created;
	/**
	 * Stays null until setLastActivity is called, because no constructor sets it; ChatComparator
	 * then sorts by created instead.
	 */
	private Date lastActivity;

	public Chat() {
	}

	public Chat(String id, String name, ProfilePicture profilePicture, Type type) {

		super(id, name, profilePicture);

		this.type = type;
	}

	public Chat(String id, String name, ProfilePicture profilePicture, Type type, Date created, Message lastMessage, boolean blocked) {

		super(id, name, profilePicture);

		this.type = type;
		this.created = created;
		this.lastMessage = lastMessage;
		this.blocked = blocked;
	}

	/**
	 * The Boolean blocked argument is unboxed into the primitive field, so passing null throws a
	 * NullPointerException; the profile picture is always null here.
	 */
	public Chat(String id, String name, String descriptionText, boolean publicly, boolean readOnly, boolean subscription, Type type, Boolean blocked, Date created) {
		super(id, name, null);

		this.descriptionText = descriptionText;
		this.publicly = publicly;
		this.readOnly = readOnly;
		this.subscription = subscription;
		this.type = type;
		this.blocked = blocked;
		this.created = created;
	}

	public Chat(String id, String name, Date created, Type type) {

		super(id, name, null);

		this.created = created;
		this.type = type;
	}

	public Chat(String id, String name, String descriptionText, boolean publicly, boolean readOnly, Type type, Boolean blocked, Date created) {

		// Delegates with subscription set to false.
		this(id, name, descriptionText, publicly, readOnly, false, type, blocked, created);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getDescriptionText() {
		return descriptionText;
	}

	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	public boolean isPublicly() {
		return publicly;
	}

	public void setPublicly(boolean publicly) {
		this.publicly = publicly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isSubscription() {
		return subscription;
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getNumberOfUnreadMessages() {
		return numberOfUnreadMessages;
	}

	public void setNumberOfUnreadMessages(int numberOfUnreadMessages) {
		this.numberOfUnreadMessages = numberOfUnreadMessages;
	}

	public String getTypingText() {
		return typingText;
	}

	public void setTypingText(String typingText) {
		this.typingText = typingText;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isGroup() {
		// Returns false when the type is null.
		return getType() == Type.GROUP;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getLastActivity() {
		return lastActivity;
	}

	/**
	 * When this is set, ChatComparator orders by this date, newest first, instead of by created.
	 */
	public void setLastActivity(Date lastActivity) {
		this.lastActivity = lastActivity;
	}

	@Override
	public String toString() {
		// Leaves out description, publicly, readOnly, subscription and lastActivity, and appends
		// the superclass text.
		return "Chat{" +
			"numberOfUnreadMessages=" + numberOfUnreadMessages +
			", lastMessage=" + lastMessage +
			", typingText='" + typingText + '\'' +
			", blocked=" + blocked +
			", type=" + type +
			", created=" + created +
			"} " + super.toString();
	}
}
