package de.belvezo.messenger.xmpp.extension;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

/**
 * Generic abstract base implementation of the {@link ExtensionElementProvider}.
 *
 * @param <T> The type of the provided group extension.
 */
public abstract class AbstractGroupExtensionProvider<T extends AbstractGroupExtension> extends ExtensionElementProvider<T> {

    /**
     * Class tag for transparent logging.
     */
    private static final String TAG = "AbstractGroupExtensionProvider";

    /**
     * Type of the group extension to create.
     */
    private Class<T> groupExtensionClass;

    /**
     * XML start element name.
     */
    private String startElement;

    /**
     * Creates a new instance of the {@link AbstractGroupExtensionProvider} with the specific group extension class.
     *
     * @param groupExtensionClass The type of the group extension to create.
     * @param startElement The start element of the main XML node.
     */
    public AbstractGroupExtensionProvider(Class<T> groupExtensionClass, String startElement) {
        this.groupExtensionClass = groupExtensionClass;
        this.startElement = startElement;
    }

    @Override
    public T parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException {
        XmlPullParser.Event eventType = parser.getEventType();

        do {
            if (eventType == XmlPullParser.Event.START_ELEMENT) {
                String name = parser.getName();

                if (name.equals(this.startElement)) {
                    try {
                        // newInstance needs a public no-argument constructor on the extension
                        // class.
                        T extension = this.groupExtensionClass.newInstance();

                        extension.setFrom(parser.getAttributeValue("", "from"));
                        extension.setGroup(parser.getAttributeValue("", "group"));

                        this.parse(parser, extension);

                        return extension;
                    } catch (Exception ex) {
                        Log.e(TAG, String.format("Failed to create new group extension instance from class %s.", this.groupExtensionClass.getName()), ex);
                    }
                }
            }

            eventType = parser.next();
        } while (eventType != XmlPullParser.Event.END_DOCUMENT);

        // Reached only when the document ends without a usable matching element.
        return null;
    }

    /**
     * Parser override to fill in the needed parameters into the group extension instance.
     *
     * @param parser The current {@link XmlPullParser} instance.
     * @param groupExtension The current group extension instance.
     * @throws XmlPullParserException Exception thrown while parsing the message information.
     * @throws IOException Exception thrown while reading the message.
     */
    public void parse(XmlPullParser parser, T groupExtension) throws XmlPullParserException, IOException { }
}
