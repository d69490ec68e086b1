/*
 * Parses "change" elements into Change objects. The base provider sets from and group, then this
 * reads the action attribute and collects each member's text until the change element closes.
 */
package de.belvezo.messenger.xmpp.extension;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

/**
 * Deserializer instance for the {@link Change} package extension.
 */
public class ChangeExtensionProvider extends AbstractGroupExtensionProvider<Change> {

    public ChangeExtensionProvider() {
        super(Change.class, Change.ELEMENT);
    }

    @Override
    public void parse(XmlPullParser parser, Change groupExtension) throws XmlPullParserException, IOException {
        // valueOf needs an exact "ADD" or "DELETE". A missing or unknown value throws, and the
        // base provider catches and logs it.
        groupExtension.setAction(Change.Action.valueOf(parser.getAttributeValue("", "action")));

        XmlPullParser.Event eventType = parser.getEventType();

        do {
            if (eventType == XmlPullParser.Event.START_ELEMENT) {
                String name = parser.getName();

                // The list is created when the members element opens, so member entries added
                // after it go into a fresh modifiable list.
                if (name.equals(Change.MEMBERS)) {
                    // Ensure, the modifiable List instance is used
                    groupExtension.setMembers(new ArrayList<>());
                }

                if (name.equals(Change.MEMBER)) {
                    groupExtension.getMembers().add(parser.nextText());
                }
            } else if ((eventType == XmlPullParser.Event.END_ELEMENT) && parser.getName().equals(Change.ELEMENT)) {
                // Returning at the closing change tag stops the scan, so the base provider can
                // return the extension.
                return;
            }

            eventType = parser.next();
        } while (eventType != XmlPullParser.Event.END_DOCUMENT);
    }
}
