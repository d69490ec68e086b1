package de.belvezo.messenger.background.connection;

import android.content.Context;

import de.belvezo.messenger.VoiceAppApplication;
import de.belvezo.messenger.background.MessageFixer;
import de.belvezo.messenger.background.MessageRepeatSender;
import de.belvezo.messenger.contact.PhoneBookSynchronizer;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.coroutine.MetadataCoroutine;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.StateMode;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.xmpp.listener.ConnectionListener;
import de.belvezo.messenger.xmpp.manager.ChatManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The ConnectionChangeListener listens for connect, connected, logged and disconnected.
 * It also start interruptable threads for the message fixer and the message repeat sender.
 */
public class ConnectionChangeListener implements ConnectionListener {
	private static final String TAG = ConnectionChangeListener.class.getSimpleName();
	/**
	 * Set by init(). It must be set before connect() or logged() run, because both use it.
	 */
	private static Context context;
	private static ConnectionChangeListener instance;
	private final ChatRepository chatRepository;
	private final ContactRepository contactRepository;
	private final AccountRepository accountRepository;
	private MetadataCoroutine metadataCoroutine;
	private MessageFixer messageFixer;
	private MessageRepeatSender messageRepeatSender;

	/**
	 * Creates the connection change listener and adds the corresponding repositories.
	 */
	private ConnectionChangeListener() {
		// The repositories are looked up once, so ServiceManager must be ready before the first
		// getInstance() call.
		chatRepository = ServiceManager.getInstance().getChatRepository();
		contactRepository = ServiceManager.getInstance().getContactRepository();
		accountRepository = ServiceManager.getInstance().getAccountRepository();
	}

	/**
	 * Gets the instance. If no instance is present, creates an new one.
	 *
	 * @return the ConnectionChangeListener instance
	 */
	public static ConnectionChangeListener getInstance() {
		if (instance == null) {
			instance = new ConnectionChangeListener();
		}

		return instance;
	}

	/**
	 * Adds the corresponding context.
	 *
	 * @param context the corresponding context
	 */
	public static void init(Context context) {
		ConnectionChangeListener.context = context;
	}

	/**
	 * Starts the {@link MessageFixer} thread.
	 */
	@Override
	public void connect() {
		Timber.tag(TAG).i("Connect to xmpp server.");
		Timber.tag(TAG).i("Connect, start thread to fix messages.");
		// Each connect replaces this field, so disconnected() interrupts only the most recently
		// started fixer.
		messageFixer = new MessageFixer(context);
		messageFixer.start();
	}


	@Override
	public void connected() {
		Timber.tag(TAG).i("Connected to xmpp server.");
	}

	/**
	 * Sets the current state and starts the {@link MessageRepeatSender} thread and
	 * starts the {@link MetadataCoroutine} to get the metadata from all contacts on login.
	 */
	@Override
	public void logged() {
		Timber.tag(TAG).i("Logged into xmpp sever.");

		// Set state
		if (((VoiceAppApplication) context.getApplicationContext()).isForeground()) {
			ChatManager.INSTANCE.sendOnlineState();
		} else {
			ChatManager.INSTANCE.sendAwayState();
		}

		// Repeat sending messages which are in the error state
		Timber.tag(TAG).i("Logged, start thread to repeat sending error messages.");
		// Started on login rather than on connect, unlike the fixer. disconnected() interrupts it.
		messageRepeatSender = new MessageRepeatSender(context);
		messageRepeatSender.start();

		Timber.tag(TAG).i("Logged, start %s.", MetadataCoroutine.class.getName());
		metadataCoroutine = new MetadataCoroutine(context, this.getMetadata());
		CoroutineManager.INSTANCE.launch(metadataCoroutine);
	}

	/**
	 * Builds the JIDs for the metadata fetch: all stored contacts first, then chat, group and bot
	 * JIDs that are not contacts. Example: contacts [a, b] and chats [b, c] give [a, b, c].
	 */
	private List<String> getMetadata() {
		List<String> list = new ArrayList<>();
		List<String> contacts = contactRepository.getAllJIDs();
		List<String> recentContacts = chatRepository.getAllJids(List.of(Type.CHAT, Type.GROUP, Type.BOT));
		// removeAll changes the list returned by the repository, so that list must be modifiable.
		// It removes only chat JIDs already in contacts.
		recentContacts.removeAll(contacts);

		list.addAll(contacts);
		list.addAll(recentContacts);

		return list;
	}

	/**
	 * Handles the disconnect from the xmpp server.
	 * <p>
	 * Interrupt thread to fix messages.
	 * Interrupt thread to repeat messages.
	 * Cancel the phone book synchronization
	 * Check auto reconnection.
	 *
	 * @param e the exception of the disconnect
	 */
	@Override
	public synchronized void disconnected(Exception e) {
		// Synchronized so that two disconnect events do not stop the same workers at the same
		// time.
		Timber.tag(TAG).i(e, "Disconnected from xmpp sever.");
		ChatManager.INSTANCE.changeStates(StateMode.DISCONNECT);

		// Each worker is interrupted once and its field is cleared, so a second disconnect skips
		// it.
		if (messageFixer != null) {
			Timber.tag(TAG).i("Interrupt thread to fix messages.");
			messageFixer.interrupt();
			messageFixer = null;
		}

		if (messageRepeatSender != null) {
			Timber.tag(TAG).i("Interrupt thread to repeat sending messages.");
			messageRepeatSender.interrupt();
			messageRepeatSender = null;
		}


		PhoneBookSynchronizer phoneBookSynchronizer = PhoneBookSynchronizer.getInstance();
		if (phoneBookSynchronizer.isSyncing()) {
			Timber.tag(TAG).i("Cancel the phone book synchronizing.");
			phoneBookSynchronizer.cancel();
		}

		if (metadataCoroutine != null) {
			Timber.tag(TAG).i("Cancel metadata coroutine.");
			CoroutineManager.INSTANCE.cancel(metadataCoroutine);
			metadataCoroutine = null;
		}

		ReconnectionHandler reconnectionHandler = ReconnectionHandler.getInstance();
		Timber.tag(TAG).i("Disconnected, check reconnection...");

		// Reconnection is only tried for a verified account. A handler thread that is still alive
		// is not started a second time.
		if (accountRepository.isVerified()) {
			if (!reconnectionHandler.isAlive()) {
				reconnectionHandler.start(context);
			}
		}
	}
}
