package de.belvezo.messenger.service.comparator;

import de.belvezo.messenger.service.domain.Contact;

import java.text.Collator;
import java.text.Normalizer;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders contacts by name, ignoring case, accents and some Cyrillic/Latin lookalike differences.
 */
public class ContactComparator implements Comparator<Contact> {

	private final Collator collator;

	public ContactComparator() {

		// The collator follows the device locale, so the order can differ between locales.
		collator = Collator.getInstance(Locale.getDefault());
		collator.setStrength(Collator.PRIMARY); // ignore accents or case differences
	}

	@Override
	public int compare(Contact contact, Contact otherContact) {
		// Names must not be null. Lowercasing here uses the default locale.
		final String contactName = normalize(replaceCyrillicWithLatin(contact.getName()).toLowerCase());
		final String otherContactName = normalize(replaceCyrillicWithLatin(otherContact.getName()).toLowerCase());

		return collator.compare(contactName, otherContactName);
	}

	/**
	 * Splits accented letters and drops the combining marks, so "é" compares as "e".
	 */
	private String normalize(String str) {
		// Remove accents - decompose to split diacritics, then remove combining marks
		String output = Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{M}", "");

		// Replace Cyrillic characters with their Latin equivalents
		output = replaceCyrillicWithLatin(output);

		return output;
	}

	/**
	 * Maps only these Cyrillic letters to the Latin letters they look like, so names typed in
	 * either script sort together. Other characters are left unchanged.
	 */
	private String replaceCyrillicWithLatin(String str) {
		return str.replace("\u0410", "A") // U+0410
			.replace("\u0430", "a")       // U+0430
			.replace("\u0412", "B")       // U+0412
			.replace("\u0415", "E")       // U+0415
			.replace("\u0435", "e")       // U+0435
			.replace("\u041a", "K")       // U+041A
			.replace("\u041c", "M")       // U+041C
			.replace("\u041d", "H")       // U+041D
			.replace("\u041e", "O")       // U+041E
			.replace("\u043e", "o")       // U+043E
			.replace("\u0420", "P")       // U+0420
			.replace("\u0440", "p")       // U+0440
			.replace("\u0421", "S")       // U+0421
			.replace("\u0422", "T")       // U+0422
			.replace("\u0443", "y")       // U+0443
			.replace("\u0425", "X");      // U+0425
	}
}
