package de.belvezo.messenger.contact.model;

import android.net.Uri;

import de.belvezo.messenger.service.domain.Type;

import java.io.Serializable;

/**
 * Text and or a file that is shared into the app or forwarded, and, once the receivers are
 * chosen, the chat that it goes to. The URI is kept as a string, so that the message can travel
 * as an intent extra.
 */
public class ShareMessage implements Serializable {

    private String toJid;
    private Type type;
    private final String text;
    private String uriString;
    private String mimeType;

    public ShareMessage(String text) {
        this(text, (String) null, null);
    }

    public ShareMessage(Uri uri, String mimeType) {
        this(null, uri != null ? uri.toString() : null, mimeType);
    }

    public ShareMessage(String text, Uri uri, String mimeType) {
        this(text, uri != null ? uri.toString() : null, mimeType);
    }

    public ShareMessage(String toJid, Type type, String text, String uriString, String mimeType) {
        this(text, uriString, mimeType);
        this.toJid = toJid;
        this.type = type;
    }

    private ShareMessage(String text, String uriString, String mimeType) {
        this.text = text;
        this.uriString = uriString;
        this.mimeType = mimeType;
    }

    public String getToJid() {
        return toJid;
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public Uri getUri() {
        return uriString != null ? Uri.parse(uriString) : null;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
