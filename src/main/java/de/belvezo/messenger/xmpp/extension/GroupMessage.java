package de.belvezo.messenger.xmpp.extension;

/**
 * Denotes and defines the group message extension element.
 */
public class GroupMessage extends AbstractGroupExtension {

    /** All element constants. */
    public static final String ELEMENT = "groupMessage";

    /**
     * A group message carries only the from and group attributes of the base class.
     */
    @Override
    public String getElementName() {
        return (ELEMENT);
    }
}
