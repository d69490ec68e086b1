package de.belvezo.messenger.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The {@link BuddyChange} is an extension element for buddy changes.
 */
public class BuddyChange implements ExtensionElement {
	public static final String NAMESPACE = "http://jabber.org/protocol/buddy";
	public static final String ELEMENT = "change";
	private String from;
	private Action action;

	/**
	 * Creates the {@link BuddyChange} instance.
	 */
	public BuddyChange() {

	}

	/**
	 * Creates the {@link BuddyChange} instance with the corresponding parameters.
	 *
	 * @param from   id of the contact which made the change
	 * @param action the Buddy action
	 */
	public BuddyChange(String from, Action action) {
		this.from = from;
		this.action = action;
	}

	/**
	 * Gets from id.
	 *
	 * @return the from id
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * Sets the from id.
	 *
	 * @param from the from id
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Gets the buddy action
	 *
	 * @return the action
	 */
	public Action getAction() {
		return action;
	}

	/**
	 * Sets the buddy action
	 *
	 * @param action the action
	 */
	public void setAction(Action action) {
		this.action = action;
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

		// optAttribute leaves out null values, so a change without from is written without that
		// attribute.
		xml.optAttribute("from", from);
		// The action is written as the enum constant's text, which the provider reads back with
		// valueOf.
		xml.optAttribute("action", action);

		xml.rightAngleBracket();
		xml.closeElement(this);

		return xml;
	}

	@Override
	public CharSequence toXML(XmlEnvironment enclosingNamespace) {
		return null;
	}

	/**
	 * The {@link Action} for the Buddy change.
	 */
	public enum Action {
		/**
		 * The constant names are the wire values. Renaming one stops messages that use the old
		 * name from parsing.
		 */
		DELETE,
		DECLINE,
		ACCEPT
	}
}
