/*
 * Parses "leave" elements into Leave objects, reading an optional newOwner attribute after the
 * base provider has set from and group.
 */
package de.belvezo.messenger.xmpp.extension;

import java.io.IOException;

import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

/**
 * Deserializer instance for the {@link Leave} package extension.
 */
public class LeaveExtensionProvider extends AbstractGroupExtensionProvider<Leave> {

    public LeaveExtensionProvider() {
        super(Leave.class, "leave");
    }

    @Override
    public void parse(XmlPullParser parser, Leave groupExtension) throws XmlPullParserException, IOException {
        // When no newOwner attribute is present, the new owner is null.
        groupExtension.setNewOwner(parser.getAttributeValue("", "newOwner"));
    }
}
