package de.belvezo.messenger.xmpp.extension;

import java.net.URI;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Denotes and defines the file transfer extension element.
 */
public class FileTransfer extends AbstractTransferExtension {

    /** All element constants. */
    public static final String ELEMENT = "fileTransfer";

    private URI uri;

    /**
     * Returns the {@link URI} reference to the file on the server.
     *
     * @return The {@link URI} reference to the file on the server.
     */
    public URI getUri() {
        return this.uri;
    }

    /**
     * Sets the {@link URI} reference to the file on the server.
     *
     * @param uri The {@link URI} reference to the file on the server.
     */
    public void setUri(URI uri) {
        this.uri = uri;
    }

    @Override
    public void appendAttributes(XmlStringBuilder xmlBuilder) {
        if (this.uri != null) {
            // The attribute is written only when a URI is set. The provider reads it back with
            // URI.create.
            xmlBuilder.optAttribute("uri", this.uri.toString());
        }
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }
}
