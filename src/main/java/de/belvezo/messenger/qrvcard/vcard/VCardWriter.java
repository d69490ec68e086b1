package de.belvezo.messenger.qrvcard.vcard;

import java.nio.charset.StandardCharsets;

/**
 * Writes a {@link VCard} as vCard 3.0 text (RFC 2426): CRLF line ends, text values escaped and
 * lines folded after 75 octets.
 */
public class VCardWriter {
    private static final int MAX_LINE_OCTETS = 75;

    public String write(VCard vCard) {
        StringBuilder sb = new StringBuilder();
        append(sb, "BEGIN:VCARD");
        append(sb, "VERSION:3.0");
        // N is required in 3.0; the name is kept whole as the family name.
        append(sb, "N:" + escape(vCard.getName()) + ";;;;");
        append(sb, "FN:" + escape(vCard.getName()));
        if (vCard.getPhoneNumber() != null) {
            append(sb, "TEL;TYPE=CELL:" + escape(vCard.getPhoneNumber()));
        }
        if (vCard.getOrganisation() != null) {
            append(sb, "ORG:" + escape(vCard.getOrganisation()));
        }
        if (vCard.getUrl() != null) {
            // A URI value, which is not escaped.
            append(sb, "URL:" + vCard.getUrl());
        }
        append(sb, "END:VCARD");
        return sb.toString();
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    /**
     * Appends the line, folded so that no line is longer than 75 octets; a continuation line
     * starts with a space. Characters are never split.
     */
    private static void append(StringBuilder sb, String line) {
        int octets = 0;
        for (int i = 0; i < line.length(); ) {
            int codePoint = line.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            int length = character.getBytes(StandardCharsets.UTF_8).length;
            if (octets + length > MAX_LINE_OCTETS) {
                sb.append("\r\n ");
                octets = 1;
            }
            sb.append(character);
            octets += length;
            i += Character.charCount(codePoint);
        }
        sb.append("\r\n");
    }
}
