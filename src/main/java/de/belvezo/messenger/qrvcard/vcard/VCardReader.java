package de.belvezo.messenger.qrvcard.vcard;

import java.util.Locale;

/**
 * Reads the {@link VCard} fields FN, TEL, ORG and URL from vCard text, such as
 * {@link VCardWriter} writes. Folded lines are joined and escaped text values are unescaped.
 */
public class VCardReader {

    /**
     * @return the vCard, or null if the text holds none
     */
    public VCard read(String text) {
        if (text == null) {
            return null;
        }
        String name = null, phoneNumber = null, organisation = null, url = null;
        boolean inCard = false;
        // A line break followed by a space or tab continues the previous line.
        for (String line : text.replaceAll("(\r\n|\r|\n)[ \t]", "").split("\r\n|\r|\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // The property name without group prefix and parameters, e.g. "item1.TEL;TYPE=CELL".
            String property = line.substring(0, colon).split(";")[0];
            property = property.substring(property.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
            String value = line.substring(colon + 1);
            if (property.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                inCard = true;
            } else if (!inCard) {
                continue;
            } else if (property.equals("END")) {
                break;
            } else if (property.equals("FN")) {
                name = unescape(value);
            } else if (property.equals("TEL") && phoneNumber == null) {
                phoneNumber = unescape(value);
            } else if (property.equals("ORG")) {
                // Only the organisation name; further components are units.
                organisation = unescape(value.split("(?<!\\\\);")[0]);
            } else if (property.equals("URL")) {
                url = value;
            }
        }
        return inCard ? new VCard(name, phoneNumber, organisation, url) : null;
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
