/*
 * Base class whose message and presence hooks do nothing until a subclass overrides them.
 */
package de.belvezo.messenger.xmpp.manager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public abstract class DefaultManager {

    public void onReceiveMessage(Message messageStanza) {

    }

    public void onReceivePresence(Presence presence) {

    }

}
