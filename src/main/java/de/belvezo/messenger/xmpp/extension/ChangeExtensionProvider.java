package de.belvezo.messenger.xmpp.extension;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Deserializer instance for the {@link Change} package extension.
 */
public class ChangeExtensionProvider extends AbstractGroupExtensionProvider<Change> {

    public ChangeExtensionProvider() {
        super(Change.class, Change.ELEMENT);
    }

    @Override
    public void parse(XmlPullParser parser, Change groupExtension) throws XmlPullParserException, IOException {
        // A missing or unknown action throws here, and the base provider then logs it and skips
        // this element.
        groupExtension.setAction(Change.Action.valueOf(parser.getAttributeValue("", "action")));

        int eventType = parser.getEventType();

        do {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals(Change.MEMBERS)) {
                    // Ensure, the modifiable List instance is used
                    groupExtension.setMembers(new ArrayList<>());
                }

                if (name.equals(Change.MEMBER)) {
                    // Assumes a members element came first, because the list is created there.
                    groupExtension.getMembers().add(parser.nextText());
                }
            } else if ((eventType == XmlPullParser.END_TAG) && parser.getName().equals(Change.ELEMENT)) {
                // Stops at the closing change tag so elements after it are left to the caller.
                return;
            }

            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }
}
