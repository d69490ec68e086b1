/*
 * Shared string keys for Bundle arguments; QRCodeImageFragment stores its vCard and profile
 * picture URI under two of them.
 */
package de.belvezo.messenger.qrvcard;

public interface ParamKey {
    String VCARD = "vcard";
    String PROFILE_PICTURE = "profilePicture";

    String NAME = "name";
    String PHONE_NUMBER = "phoneNumber";

    String ORGANISATION = "organisation";
    String URL = "url";

    String TITLE = "title";
}
