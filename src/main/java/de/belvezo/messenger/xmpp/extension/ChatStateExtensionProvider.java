/*
 * Reads a chat state element by scanning parser events for the first chatState start tag and
 * copying its group and typing attributes onto one ChatState object. It returns null if none
 * appears before the document ends.
 */
package de.belvezo.messenger.xmpp.extension;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class ChatStateExtensionProvider extends ExtensionElementProvider<ChatState> {
	@Override
	public ChatState parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException, SmackParsingException {
		var state = new ChatState();
		XmlPullParser.Event eventType = parser.getEventType();

		do {
			if (eventType == XmlPullParser.Event.START_ELEMENT) {
				String name = parser.getName();

				if (name.equals(ChatState.ELEMENT)) {
					String group = parser.getAttributeValue("", "group");
					String typingStr = parser.getAttributeValue("", "typing");

					state.setGroup(group);
					// parseBoolean gives true only for "true" in any letter case; a missing or
					// different value gives false.
					state.setTyping(Boolean.parseBoolean(typingStr));

					return state;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.Event.END_DOCUMENT);

		return null;
	}
}
