/*
 * Callbacks for rejected messages, received receipts and typing state between sender and
 * recipient.
 */
package de.belvezo.messenger.xmpp.listener;

import de.belvezo.messenger.service.domain.Message;

public interface MessageListener {

    void rejectedMessage(Message message);

    void receiveReceipt(Message message);

    void receiveTypingState(String from, String to, boolean isTyping);

}
