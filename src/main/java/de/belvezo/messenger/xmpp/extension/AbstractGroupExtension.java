package de.belvezo.messenger.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Abstract implementation for basic group extension operations.
 */
public abstract class AbstractGroupExtension implements ExtensionElement {

    /**
     * Specific group namespace.
     */
    public static final String NAMESPACE = "http://jabber.org/protocol/groupchat";

    private String group;

    private String from;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        // Attributes must all be added before rightAngleBracket and sub elements after it. Moving
        // these calls produces malformed XML.
        XmlStringBuilder result = new XmlStringBuilder(this);

        // optAttribute leaves out null values, so from and group appear only when set.
        result.optAttribute("from", this.getFrom());
        result.optAttribute("group", this.getGroup());

        this.appendAttribute(result);
        result.rightAngleBracket();

        this.appendSubElements(result);

        result.closeElement(this);

        return (result);
    }

    /**
     * Implementation to append additional attributes to the {@link XmlStringBuilder}.
     *
     * @param xmlBuilder The XML attribute builder.
     */
    public void appendAttribute(XmlStringBuilder xmlBuilder) { }

    /**
     * Implementation to append additional sub element to the {@link XmlStringBuilder}.
     *
     * @param xmlBuilder The XML sub element builder.
     */
    public void appendSubElements(XmlStringBuilder xmlBuilder) { }

    @Override
    public String getNamespace() {
        // All group extensions share this namespace and differ only by element name.
        return NAMESPACE;
    }
}
