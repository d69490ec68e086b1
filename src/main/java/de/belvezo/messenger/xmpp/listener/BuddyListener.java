/*
 * Callbacks for a contact being accepted, declined, deleted or changing state, keyed by phone
 * number.
 */
package de.belvezo.messenger.xmpp.listener;

import de.belvezo.messenger.service.domain.State;

public interface BuddyListener {

    void accept(String phoneNumber);

    void declined(String phoneNumber);

    void deleted(String phoneNumber);

    void stateChanged(String phoneNumber, State state);

}
