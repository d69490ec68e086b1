package de.belvezo.messenger.xmpp.extension;

import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Denotes and defines the group change extension element.
 */
public class Change extends AbstractGroupExtension {

    /** All element constants. */
    public static final String ELEMENT = "change";

    /**
     * Member jids are written as member elements nested in a single members element.
     */
    public static final String MEMBERS = "members";

    public static final String MEMBER = "member";

    /**
     * Action to perform with the given members.
     */
    private Action action;

    /**
     * List of all members to modify.
     */
    private List<String> members;

    /**
     * Returns the action used to perform with all specified group members.
     *
     * @return The action used to perform with all specified group members.
     */
    public Action getAction() {
        return this.action;
    }

    /**
     * Sets the action used to perform with all specified group members.
     *
     * @param action The action used to perform with all specified group members.
     */
    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Returns all group members for this group change.
     *
     * @return All group members for this group change.
     */
    public List<String> getMembers() {
        return this.members;
    }

    /**
     * Sets all group members for this group change.
     *
     * @param members All group members for this group change.
     */
    public void setMembers(List<String> members) {
        this.members = members;
    }

    @Override
    public void appendAttribute(XmlStringBuilder xmlBuilder) {
        // A null action is omitted from the XML.
        xmlBuilder.optAttribute("action", this.action);
    }

    @Override
    public void appendSubElements(XmlStringBuilder xmlBuilder) {
        xmlBuilder.openElement(MEMBERS);

        // members must be set before serializing, because this loop does not accept null. An empty
        // list gives an empty members element.
        for (String jid : this.members) {
            xmlBuilder.element(MEMBER, jid);
        }

        xmlBuilder.closeElement(MEMBERS);
    }

    @Override
    public String getElementName() {
        return (ELEMENT);
    }

    public enum Action {
        /**
         * The constant names are the exact attribute text, since the provider reads them back with
         * valueOf. Renaming one breaks parsing of that action.
         */
        ADD, DELETE;
    }
}
