/*
 * Reads a buddy change element by stepping through parser events to the first start tag named
 * change and taking its from and action attributes. It returns null if the document ends without
 * one.
 */
package de.belvezo.messenger.xmpp.extension;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class BuddyChangeExtensionProvider extends ExtensionElementProvider<BuddyChange> {
	@Override
	public BuddyChange parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException, SmackParsingException {
		XmlPullParser.Event eventType = parser.getEventType();

		do {
			if (eventType == XmlPullParser.Event.START_ELEMENT) {
				String name = parser.getName();

				if (name.equals("change")) {
					BuddyChange buddyChange = new BuddyChange();

					String from = parser.getAttributeValue(null, "from");

					buddyChange.setFrom(from);
					// The action text must match an Action constant exactly, for example ACCEPT. A
					// lowercase or missing value makes valueOf throw, and the exception leaves
					// parse.
					buddyChange.setAction(BuddyChange.Action.valueOf(parser.getAttributeValue(null, "action")));

					return buddyChange;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.Event.END_DOCUMENT);

		return null;
	}
}
