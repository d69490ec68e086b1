/*
 * Callbacks for a connection attempt, connection, login and disconnection with its cause.
 */
package de.belvezo.messenger.xmpp.listener;

public interface ConnectionListener {

    void connect();

    void connected();

    void logged();

    void disconnected(Exception e);

}
