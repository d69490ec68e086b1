/*
 * Owns the single Smack TCP connection to the chat server and drives its lifecycle. init must run
 * first: it stores the context, sets up Android DNS lookup and builds the connection that the
 * connect and listener methods use. connectAndLogin connects, then authenticates with the stored
 * account, whose password is decrypted with the configured key. Registered ConnectionListeners
 * hear Smack's connection events through adapters, plus extra notices raised here for connect
 * attempts and failures. While at least one listener is registered, incoming presences go to
 * ChatManager and ProfilePictureManager and messages go to MessageManager.
 */
package de.belvezo.messenger.xmpp.manager;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.belvezo.messenger.crypto.EncryptorAesGcmPassword;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Account;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.util.DateUtil;
import de.belvezo.messenger.util.SSLManager;
import de.belvezo.messenger.xmpp.extension.BuddyChangeExtensionProvider;
import de.belvezo.messenger.xmpp.extension.ChatStateExtensionProvider;
import de.belvezo.messenger.xmpp.extension.ProfilePictureEventExtensionProvider;
import de.belvezo.messenger.xmpp.listener.ConnectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.parts.Resourcepart;
import org.minidns.dnsserverlookup.android21.AndroidUsingLinkProperties;

import timber.log.Timber;

/**
 * The facade for handling XMPP server communication.
 */
public class XmppManager {

    private static final String TAG = XmppManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static XmppManager instance;

    /**
     * Set only by init, so a non-null value is what isInit reports as initialized.
     */
    private Context context;

    /**
     * Null until init runs; isConnected and isLogged treat null as false, while
     * addConnectionListener and removeConnectionListener dereference it and so need init first.
     */
    private XMPPTCPConnection xmppConnection;

    /**
     * Both services are read from ServiceManager when the instance is constructed, so
     * ServiceManager must be usable before the first getInstance call.
     */
    private final ConfigService configService = ServiceManager.getInstance().getConfigService();

    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();

    /**
     * Keeps each wrapper so removal can find the Smack listener built around a given app listener;
     * notifyConnectionChange iterates it, and its emptiness decides whether the stanza listeners
     * stay attached.
     */
    private final List<ConnectionListenerAdapter> connectionListenerAdapters = new ArrayList<>();

    /**
     * Shared by all registered connection listeners: attached with the first registration and
     * reset to null when the last one is removed.
     */
    private MessageListener messageListener;

    private PresenceListener presenceListener;

    private XmppManager() {
    }

    public static XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
        }
        return instance;
    }

    /**
     * Uses the configured host as both XMPP domain and network host, requires TLS checked by the
     * app's trust manager, and enables compression; presence is not sent automatically on login.
     */
    private XMPPTCPConnection createXmppConnection() throws IOException {
        String hostname = configService.getBirdHost();
        int port = configService.getPort();
        XMPPTCPConnectionConfiguration xmppTcpConnectionConfiguration = XMPPTCPConnectionConfiguration
                .builder()
                .setXmppDomain(hostname)
                .setHost(hostname)
                .setPort(port)
                .setConnectTimeout(configService.getConnectionTimeout())
                .setSendPresence(false)
                .setCompressionEnabled(true)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(SSLManager.getInstance().getTrustManager())
                .build();

        XMPPTCPConnection xmppTcpConnection = new XMPPTCPConnection(xmppTcpConnectionConfiguration);
        // Pings at the configured interval keep the connection's liveness checked while idle.
        PingManager pingManager = PingManager.getInstanceFor(xmppTcpConnection);
        pingManager.setPingInterval(configService.getPingInterval());

        DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(xmppTcpConnection);
        // Disabled so that incoming messages are not acknowledged automatically.
        deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);

        // Replies to requests are given the same limit as establishing the connection.
        xmppTcpConnection.setReplyTimeout(configService.getConnectionTimeout());
        xmppTcpConnection.setUseStreamManagement(true);
        // Stream management is on, but a reconnect cannot resume the previous stream.
        xmppTcpConnection.setUseStreamManagementResumption(false);

        return xmppTcpConnection;
    }

    public boolean isInit() {
        return context != null;
    }

    /**
     * Calling it again replaces xmppConnection with a newly built one.
     */
    public void init(final Context context) throws IOException {
        Timber.tag(TAG).d("Init xmpp");
        this.context = context;

        // Installs minidns's Android resolver, which needs the context; it runs before the
        // connection is built and used.
        AndroidUsingLinkProperties.setup(context);
        xmppConnection = createXmppConnection();
        Roster roster = Roster.getInstanceFor(xmppConnection);
        // Incoming subscription requests are approved automatically.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
    }

    public boolean isConnected() {
        return xmppConnection != null && xmppConnection.isConnected();
    }

    /**
     * Returns true at once, with no notification, when already connected. Otherwise listeners
     * first get connect(), and Smack's own connected callback then reaches them through the
     * adapters. Any exception, including one from using the connection before init, is logged;
     * listeners then get disconnected(null) and the method returns false.
     */
    private boolean connect() {
        try {
            if (!isConnected()) {
                // Smack has no callback for the start of an attempt, so this notice is raised
                // here.
                notifyConnectionChange(XmppConnectionType.CONNECT);

                Timber.tag(TAG).d("Connect to the VoiceApp server.");
                long start = System.currentTimeMillis();
                xmppConnection.connect();
                long stop = System.currentTimeMillis();
                Timber.tag(TAG).d("The connection needs %d seconds.", DateUtil.getDurationInSeconds(start, stop));
            }
            return true;
        } catch (Exception exception) {
            Timber.tag(TAG).e(exception, "Failed to connect to the VoiceApp server.");
            notifyConnectionChange(XmppConnectionType.DISCONNECTED);
        }
        return false;
    }

    /**
     * Does nothing when not connected; otherwise the connection closes and the adapters report it
     * through Smack's close callback.
     */
    public void disconnect() {
        if (isConnected()) {
            Timber.tag(TAG).d("Disconnect from VoiceApp server.");
            long start = System.currentTimeMillis();
            xmppConnection.disconnect();
            long stop = System.currentTimeMillis();
            Timber.tag(TAG).d("The disconnect needs %d seconds.", DateUtil.getDurationInSeconds(start, stop));
        }
    }

    /**
     * Returns true without doing anything when already authenticated. A missing account returns
     * false without notifying listeners, while an exception during decryption or login notifies
     * disconnected(null) and returns false.
     */
    private boolean login() {
        try {
            if (!isLogged()) {
                Timber.tag(TAG).d("Logging to the VoiceApp server.");
                long start = System.currentTimeMillis();
                Account account = accountRepository.getAccount();
                if (account == null) {
                    Timber.tag(TAG).e("No account registered.");
                    return false;
                }

                // The stored password is encrypted and is decrypted with the configured encryption
                // password before use.
                String password = EncryptorAesGcmPassword.decrypt(account.password,
                        configService.getEncryptionPassword());
                // The account's phone number is the XMPP user name, and the resource comes from
                // configuration.
                xmppConnection.login(account.phoneNumber, password, Resourcepart.from(configService.getResource()));
                long stop = System.currentTimeMillis();
                Timber.tag(TAG).d("The login needs %d seconds.", DateUtil.getDurationInSeconds(start, stop));
                // Reached only after a successful login, so crash reports are tagged with the
                // logged-in number.
                FirebaseCrashlytics.getInstance().setUserId(account.phoneNumber);
            }
            return true;
        } catch (Exception exception) {
            Timber.tag(TAG).e(exception, "Failed to login to the VoiceApp server.");
            notifyConnectionChange(XmppConnectionType.DISCONNECTED);
            return false;
        }
    }

    public boolean connectAndLogin() {
        // Short-circuits: login is tried only if connect returned true, so true means connected
        // and authenticated.
        return connect() && login();
    }

    public boolean isLogged() {
        boolean result = false;
        if (xmppConnection != null) {
            result = xmppConnection.isAuthenticated();
        }
        return result;
    }

    /**
     * Adding the same listener twice creates two adapters, so it receives every event twice until
     * it is removed twice.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        if (messageListener == null) {
            messageListener = new MessageListener();
            // A null filter lets every stanza reach the listener, which checks the type itself;
            // Smack calls synchronous listeners in the order stanzas arrive.
            xmppConnection.addSyncStanzaListener(messageListener, null);
        }

        if (presenceListener == null) {
            presenceListener = new PresenceListener();
            xmppConnection.addSyncStanzaListener(presenceListener, null);
        }

        ConnectionListenerAdapter connectionListenerAdapter = new ConnectionListenerAdapter(connectionListener);
        connectionListenerAdapters.add(connectionListenerAdapter);

        xmppConnection.addConnectionListener(connectionListenerAdapter);
    }

    /**
     * Removing the last listener detaches the shared stanza listeners. The next
     * addConnectionListener attaches them again.
     */
    public void removeConnectionListener(ConnectionListener connectionListener) {
        // Find the adapter that wraps the given listener
        ConnectionListenerAdapter connectionListenerAdapter = null;
        for (ConnectionListenerAdapter adapter : connectionListenerAdapters) {
            // Matches by identity and takes the first match, so each call removes at most one
            // adapter.
            if (adapter.getConnectionListener() == connectionListener) {
                connectionListenerAdapter = adapter;
                break;
            }
        }
        if (connectionListenerAdapter != null) {
            xmppConnection.removeConnectionListener(connectionListenerAdapter);
            connectionListenerAdapters.remove(connectionListenerAdapter);
        }

        // Also reached when the given listener was never registered; once no adapters remain,
        // incoming stanzas are no longer routed to the managers.
        if (connectionListenerAdapters.isEmpty()) {
            if (messageListener != null) {
                xmppConnection.removeSyncStanzaListener(messageListener);
                messageListener = null;
            }

            if (presenceListener != null) {
                xmppConnection.removeSyncStanzaListener(presenceListener);
                presenceListener = null;
            }
        }
    }

    /**
     * Raises the notices Smack does not produce itself. DISCONNECTED passes null, so listeners
     * cannot tell these failures apart from a normal close.
     */
    private void notifyConnectionChange(XmppConnectionType type) {
        for (ConnectionListenerAdapter listener : connectionListenerAdapters) {
            switch (type) {
                case CONNECT:
                    listener.getConnectionListener().connect();
                    break;
                case CONNECTED:
                    listener.getConnectionListener().connected();
                    break;
                case LOGGED:
                    listener.getConnectionListener().logged();
                    break;
                case DISCONNECTED:
                    listener.getConnectionListener().disconnected(null);
                    break;
            }
        }
    }

    private enum XmppConnectionType {
        CONNECT, CONNECTED, LOGGED, DISCONNECTED
    }

    static {
        // Registered once, when the class loads, in Smack's global provider table keyed by element
        // name and namespace. This happens before any connection built here can parse these custom
        // extensions.
        ProviderManager.addExtensionProvider("profilePictureEvent", "http://jabber.org/protocol/transfer",
                new ProfilePictureEventExtensionProvider());
        ProviderManager.addExtensionProvider("chatState", "http://jabber.org/protocol/chat",
                new ChatStateExtensionProvider());
        ProviderManager.addExtensionProvider("change", "http://jabber.org/protocol/buddy",
                new BuddyChangeExtensionProvider());
    }

    /**
     * Bridges Smack callbacks to the app interface: connected maps to connected, authenticated
     * maps to logged whether or not the stream was resumed, a normal close maps to
     * disconnected(null), and a close on error passes the exception.
     */
    private static class ConnectionListenerAdapter implements org.jivesoftware.smack.ConnectionListener {

        /**
         * Compared by identity in removeConnectionListener to find this adapter.
         */
        private final ConnectionListener connectionListener;

        public ConnectionListenerAdapter(ConnectionListener connectionListener) {
            this.connectionListener = connectionListener;
        }

        @Override
        public void connected(XMPPConnection connection) {
            connectionListener.connected();
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            connectionListener.logged();
        }

        @Override
        public void connectionClosed() {
            connectionListener.disconnected(null);
        }

        @Override
        public void connectionClosedOnError(Exception exception) {
            connectionListener.disconnected(exception);
        }

        public ConnectionListener getConnectionListener() {
            return connectionListener;
        }

    }

    /**
     * Hands each presence first to ChatManager and then to ProfilePictureManager, ignoring other
     * stanza types.
     */
    private static class PresenceListener implements StanzaListener {

        @Override
        public void processStanza(Stanza packet) {
            if (packet instanceof Presence) {
                Presence presence = (Presence) packet;
                ChatManager.INSTANCE.onReceivePresence(presence);
                ProfilePictureManager.INSTANCE.onReceivePresence(presence);
            }
        }

    }

    /**
     * This nested class is the Smack stanza listener and shadows the app's MessageListener
     * interface inside this file; it forwards only message stanzas to MessageManager.
     */
    private static class MessageListener implements StanzaListener {

        @Override
        public void processStanza(Stanza packet) {
            if (packet instanceof Message) {
                Message presence = (Message) packet;
                MessageManager.INSTANCE.onReceiveMessage(presence);
            }
        }

    }

}
