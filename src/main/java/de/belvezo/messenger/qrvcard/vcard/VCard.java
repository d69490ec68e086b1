package de.belvezo.messenger.qrvcard.vcard;

import java.io.Serializable;

/**
 * The contact data that the QR code carries: name (FN), phone number (TEL), organisation (ORG)
 * and website (URL).
 */
public class VCard implements Serializable {
    private final String name;
    private final String phoneNumber;
    private final String organisation;
    private final String url;

    public VCard(String name, String phoneNumber, String organisation, String url) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.organisation = organisation;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getUrl() {
        return url;
    }
}
