/*
 * Writes a card with a VCardWriter and reads it back with a VCardReader, checking escaping, line
 * folding and the 75-byte line limit. It then feeds the reader a hand-written card with foreign
 * features, and a text with no card.
 */
package de.belvezo.messenger.qrvcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.belvezo.messenger.qrvcard.vcard.VCard;
import de.belvezo.messenger.qrvcard.vcard.VCardReader;
import de.belvezo.messenger.qrvcard.vcard.VCardWriter;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class VCardTest {

    @Test
    public void whatTheWriterWritesTheReaderReadsBack() {
        // The name holds a comma, a semicolon, backslashes, forty two-byte characters and a
        // newline, so it needs both escaping and folding.
        String name = "Müller, Anna; \\Dr.\\ " + "ü".repeat(40) + "\nzweite Zeile";
        VCard card = new VCard(name, "+49 151 0000001", "Belvezo; Team, Süd", "https://example.org/a;b,c");

        String text = new VCardWriter().write(card);
        VCard read = new VCardReader().read(text);

        assertEquals(name, read.getName());
        assertEquals("+49 151 0000001", read.getPhoneNumber());
        assertEquals("Belvezo; Team, Süd", read.getOrganisation());
        assertEquals("https://example.org/a;b,c", read.getUrl());
        // Comma and semicolon are escaped with a backslash, and each backslash is doubled.
        assertTrue(text.contains("FN:Müller\\, Anna\\; \\\\Dr.\\\\"));
        // A CRLF followed by a space marks a folded line.
        assertTrue(text.contains("\r\n "));
        for (String line : text.split("\r\n")) {
            assertTrue(line, line.getBytes(StandardCharsets.UTF_8).length <= 75);
        }
    }

    @Test
    public void readerTakesForeignCardsAndRejectsText() {
        // The card uses bare LF line ends, a group prefix on FN, TEL parameters, two numbers, an
        // ORG with an escaped semicolon and a second part, a folded URL, and an FN after END.
        VCard read = new VCardReader().read("BEGIN:VCARD\nVERSION:3.0\nitem1.FN:Ben\nTEL;TYPE=HOME:111\nTEL;TYPE=CELL:222\n"
                + "ORG:Firma\\;X;Abteilung\nURL:https://ex\n ample.org\nEND:VCARD\nFN:Other\n");

        assertEquals("Ben", read.getName());
        assertEquals("111", read.getPhoneNumber());
        // Only the first ORG part is kept, with its escaped semicolon restored.
        assertEquals("Firma;X", read.getOrganisation());
        assertEquals("https://example.org", read.getUrl());
        // Text without the card's begin and end lines gives null.
        assertNull(new VCardReader().read("FN:Ben\nTEL:111"));
    }
}
