/*
 * Orders chat participants: contacts with a state come before contacts without one, owners come
 * before non-owners, and ties fall back to the inherited name comparison.
 */
package de.belvezo.messenger.service.comparator;

import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.StateMode;

public class ParticipantComparator extends ContactComparator {

	@Override
	public int compare(Contact contact, Contact otherContact) {

		final State state = contact.getState();
		final State otherState = otherContact.getState();

		if (state == null && otherState != null) return 1;
		if (state != null && otherState == null) return -1;

		if (state != null && otherState != null) {
			final StateMode mode = state.getMode();
			final StateMode otherMode = otherState.getMode();

			if (mode == StateMode.OWNER && otherMode != StateMode.OWNER) return -1;
			if (mode != StateMode.OWNER && otherMode == StateMode.OWNER) return 1;
		}

		// Two owners, two non-owners or two contacts without a state reach this point and are
		// ordered by name.
		return super.compare(contact, otherContact);
	}
}
