/*
 * Parses "fileTransfer" elements into FileTransfer objects, adding an optional uri attribute to
 * the fields the transfer base provider reads.
 */
package de.belvezo.messenger.xmpp.extension;

import java.net.URI;

import org.jivesoftware.smack.xml.XmlPullParser;

/**
 * Deserializer instance for the {@link FileTransfer} package extension.
 */
public class FileTransferExtensionProvider extends AbstractTransferExtensionProvider<FileTransfer> {

    public FileTransferExtensionProvider() {
        super(FileTransfer.class, FileTransfer.ELEMENT);
    }

    @Override
    public void parseAttributes(XmlPullParser parser, FileTransfer transferExtension) {
        String uri = parser.getAttributeValue("", "uri");

        // When the attribute is absent, the uri stays null. URI.create throws on malformed text.
        if (uri != null) {
            transferExtension.setUri(URI.create(uri));
        }
    }
}
