/*
 * Generic parser that turns the element named by startElement into a new instance of
 * transferClass. It fills group, thumb and mimeType from the element's attributes, then lets
 * subclasses read more through parseAttributes. It steps forward through pull-parser events from
 * the current one and stops at the first matching start tag.
 */
package de.belvezo.messenger.xmpp.extension;

import android.util.Log;

import java.io.IOException;
import java.net.URI;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public abstract class AbstractTransferExtensionProvider<T extends AbstractTransferExtension> extends ExtensionElementProvider<T> {
	private static final String TAG = AbstractTransferExtensionProvider.class.getSimpleName();

	private final Class<T> transferClass;
	private final String startElement;

	public AbstractTransferExtensionProvider(Class<T> transferClass, String startElement) {
		this.transferClass = transferClass;
		this.startElement = startElement;
	}

	@Override
	public T parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException, SmackParsingException {
		XmlPullParser.Event eventType = parser.getEventType();

		do {
			if (eventType == XmlPullParser.Event.START_ELEMENT) {
				String name = parser.getName();

				if (name.equals(startElement)) {
					try {
						// This needs a public no-argument constructor. Any failure here or in the
						// attribute steps below is logged, and the scan goes on past this tag, so
						// a later match can still be returned; otherwise the result is null at
						// document end.
						T fileTransfer = transferClass.newInstance();

						String group = parser.getAttributeValue("", "group");
						String thumb = parser.getAttributeValue("", "thumb");
						String mimeType = parser.getAttributeValue("", "mimeType");

						fileTransfer.setGroup(group);
						if (thumb != null) {
							// URI.create throws on a malformed value, which the catch below logs.
							fileTransfer.setThumb(URI.create(thumb));
						}

						if (mimeType != null) {
							fileTransfer.setMimeType(mimeType);
						}

						parseAttributes(parser, fileTransfer);

						return fileTransfer;
					} catch (Exception e) {
						Log.e(TAG, String.format("Failed to create new transfer instance from class %s.", transferClass.getName()), e);
					}
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.Event.END_DOCUMENT);

		return null;
	}

	public void parseAttributes(XmlPullParser parser, T transferExtension) {

	}
}
