/*
 * Base for transfer extension elements that carry an optional group id, thumbnail URI and MIME
 * type under one shared namespace, written as a single empty element whose name each subclass
 * supplies through getElementName. Subclasses add their own attributes through appendAttributes,
 * which toXML calls between thumb and mimeType, so those attributes appear at that spot in the
 * output. AbstractTransferExtensionProvider reads the same three attributes back.
 */
package de.belvezo.messenger.xmpp.extension;

import java.net.URI;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

public abstract class AbstractTransferExtension implements ExtensionElement {
	public static final String NAMESPACE = "http://jabber.org/protocol/transfer";
	private URI thumb;
	private String mimeType;
	private String group;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public URI getThumb() {
		return thumb;
	}

	public void setThumb(URI thumb) {
		this.thumb = thumb;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public boolean hasGroup() {
		return group != null;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public CharSequence toXML(String enclosingNamespace) {
		XmlStringBuilder xml = new XmlStringBuilder(this);
		if (getGroup() != null) {
			xml.optAttribute("group", getGroup());
		}
		URI thumb = getThumb();
		if (thumb != null) {
			xml.optAttribute("thumb", thumb.toString());
		}

		// This runs after group and thumb and before mimeType; the base hook adds nothing.
		appendAttributes(xml);
		if (getMimeType() != null) {
			xml.optAttribute("mimeType", getMimeType());
		}

		xml.rightAngleBracket();
		xml.closeElement(this);

		return xml;
	}

	/**
	 * Hook for subclasses to append additional attributes
	 *
	 * @param xml the string builder instance
	 */
	public void appendAttributes(XmlStringBuilder xml) {
	}

	@Override
	public CharSequence toXML(XmlEnvironment enclosingNamespace) {
		return null;
	}
}
