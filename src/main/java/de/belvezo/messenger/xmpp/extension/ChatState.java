package de.belvezo.messenger.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The {@link ChatState} is an extension element for typing sign.
 */
public class ChatState implements ExtensionElement {
	public static final String NAMESPACE = "http://jabber.org/protocol/chat";
	public static final String ELEMENT = "chatState";
	private boolean typing;
	private String group;

	/**
	 * Is the contact which sends the state is typing.
	 *
	 * @return true if is typing else false
	 */
	public boolean isTyping() {
		return typing;
	}

	/**
	 * Sets the sign for typing
	 *
	 * @param typing chat state is typing flag
	 */
	public void setTyping(boolean typing) {
		this.typing = typing;
	}

	/**
	 * Gets the group id.
	 *
	 * @return the group id
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Sets the group id.
	 *
	 * @param group the group id
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public CharSequence toXML(String enclosingNamespace) {
		XmlStringBuilder xml = new XmlStringBuilder(this);

		// Group is written only when set.
		if (group != null) {
			xml.optAttribute("group", getGroup());
		}

		// typing is always written, as "true" or "false".
		xml.optAttribute("typing", Boolean.valueOf(isTyping()).toString());

		xml.rightAngleBracket();
		xml.closeElement(this);

		return xml;
	}

	@Override
	public CharSequence toXML(XmlEnvironment enclosingNamespace) {
		return null;
	}
}
