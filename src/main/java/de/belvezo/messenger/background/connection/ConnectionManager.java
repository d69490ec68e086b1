package de.belvezo.messenger.background.connection;

import android.content.Context;

import de.belvezo.messenger.background.MessageRepeatSender;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.push.PushNotificationManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.AccountRepository;

import timber.log.Timber;

/**
 * The ConnectionManager logs the verified account in to the REST server, registers the push token,
 * loads the spooled messages and sends the failed messages again while the network is up.
 * It is available as a singleton.
 */
public class ConnectionManager {
	private static final String TAG = ConnectionManager.class.getSimpleName();
	private static ConnectionManager instance;
	private final AccountRepository accountRepository;
	private volatile boolean connected;
	private MessageRepeatSender messageRepeatSender;

	private ConnectionManager() {
		accountRepository = ServiceManager.getInstance().getAccountRepository();
	}

	/**
	 * Gets the instance. If no instance is present, creates an new one.
	 *
	 * @return the ConnectionManager instance
	 */
	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}

		return instance;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * The requests run asynchronously. It fails without a network or a verified account.
	 *
	 * @param context the corresponding context
	 * @return true if connected
	 */
	public synchronized boolean connectAndLogin(Context context) {
		if (connected) {
			return true;
		}

		if (!NetworkManager.INSTANCE.isConnected() || !accountRepository.isRegistered() || !accountRepository.isVerified()) {
			Timber.tag(TAG).i("No network or no verified account, login skipped.");
			return false;
		}

		Context appContext = context.getApplicationContext();
		ChatManager.INSTANCE.login(appContext);
		PushNotificationManager.getInstance().connect(appContext);
		MessageManager.INSTANCE.loadSpoolMessages(appContext);
		messageRepeatSender = new MessageRepeatSender(appContext);
		messageRepeatSender.start();
		connected = true;
		return true;
	}

	public synchronized void disconnect() {
		Timber.tag(TAG).i("Disconnect.");
		connected = false;
		if (messageRepeatSender != null) {
			messageRepeatSender.interrupt();
		}
	}
}
