package de.belvezo.messenger.xmpp.extension;

/**
 * Denotes and defines the group invite extension element.
 */
public class Invite extends AbstractGroupExtension {

    /** All element constants. */
    public static final String ELEMENT = "invite";

    /**
     * An invite carries only the from and group attributes of the base class.
     */
    @Override
    public String getElementName() {
        return (ELEMENT);
    }
}
