package de.belvezo.messenger.background;

import android.content.Context;

import de.belvezo.messenger.contact.PhoneBookSynchronizer;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.coroutine.MetadataCoroutine;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.xmpp.listener.BuddyListener;
import de.belvezo.messenger.xmpp.manager.ChatManager;

import java.util.List;

import timber.log.Timber;

/**
 * The BuddyChangeListener gets the events from buddys like the state changes
 * decline, accept or delete.
 */
public class BuddyChangeListener implements BuddyListener {
	private static final String TAG = BuddyChangeListener.class.getSimpleName();
	private final ContactRepository contactRepository;
	private final MetadataRepository metadataRepository;
	private final Context context;

	/**
	 * Creates the buddy change listener with the corresponding context.
	 *
	 * @param context the corresponding context
	 */
	public BuddyChangeListener(Context context) {
		contactRepository = ServiceManager.getInstance().getContactRepository();
		metadataRepository = ServiceManager.getInstance().getMetadataRepository();
		this.context = context;
	}

	/**
	 * Gets a state update
	 *
	 * @param from  - The contact from who the state update comes
	 * @param state the new state of the contact
	 */
	@Override
	public void stateChanged(String from, State state) {
		// A state without a name is not stored, but it is still broadcast below so receivers see
		// every update.
		String stateName = state.getName();

		if (stateName != null) {
			metadataRepository.setState(from, stateName);
		}

		BroadcastManager.sendUpdateState(context, from, state);
	}

	/**
	 * Gets an accept action from a contact.
	 *
	 * @param from contact from who the buddy change event comes
	 */
	@Override
	public void accept(String from) {
		// Accept and decline are handled the same way: only this contact's metadata is fetched
		// again.
		executeMetadataCoroutine(from);
	}

	/**
	 * Gets an decline action from an contact.
	 *
	 * @param from contact from who the buddy change event comes
	 */
	@Override
	public void declined(String from) {
		executeMetadataCoroutine(from);
	}

	/**
	 * Gets an delete action from a contact.
	 *
	 * @param from contact from who the buddy change event comes
	 */
	@Override
	public void deleted(String from) {
		Timber.tag(TAG).i("Account from contact %s was deleted.", from);

		// Nothing is done for a JID that is not a stored contact. Otherwise the phone book entry
		// is removed first and then the chat is blocked.
		if (contactRepository.exist(from)) {
			PhoneBookSynchronizer.getInstance().deleteContact(context, from);
			Timber.tag(TAG).i("Block chat, jid: %s.", from);
			ChatManager.INSTANCE.block(context, from, true);
		}
	}

	private void executeMetadataCoroutine(String from) {
		// List.of rejects null, so from must be set. The coroutine is not kept in a field.
		var coroutine = new MetadataCoroutine(context, List.of(from));
		CoroutineManager.INSTANCE.launch(coroutine);
	}
}
