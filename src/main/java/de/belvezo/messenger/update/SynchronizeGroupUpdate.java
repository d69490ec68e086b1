/*
 * Checks whether the number of locally stored group chats matches the server's list of groups that
 * include the account's phone number, and if not, hands that fetched list to the group chat
 * manager to reconcile. isComplete fetches the list and keeps it in a field, and execute reuses
 * it, so execute relies on isComplete having run first.
 */
package de.belvezo.messenger.update;

import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.api.model.Group;
import de.belvezo.messenger.manager.GroupChatManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;

import java.util.List;

import timber.log.Timber;

public class SynchronizeGroupUpdate extends AbstractUpdate {

	private static final String TAG = SynchronizeGroupUpdate.class.getSimpleName();

	private final AccountRepository accountRepository;
	private final GroupChatRepository groupChatRepository;
	/**
	 * Filled only by isComplete and read by execute; stays null until isComplete has run.
	 */
	private List<Group> remoteGroups;

	public SynchronizeGroupUpdate(Context context) {
		super(context);
		this.accountRepository = ServiceManager.getInstance().getAccountRepository();
		this.groupChatRepository = ServiceManager.getInstance().getGroupChatRepository();
	}

	@Override
	public Version getVersion() {
		return Version._0_99_0();
	}

	@Override
	public boolean isComplete() {
		String phoneNumber = accountRepository.getPhoneNumber();

		try {
			remoteGroups = GroupChatManager.INSTANCE.findAllByParticipant(phoneNumber);

			if (remoteGroups == null) {
				return false;
			}

			int groups = groupChatRepository.count(Type.GROUP);

			// Completeness is judged by count alone: 3 remote groups and 3 local GROUP entries
			// count as done even if the groups themselves differ.
			return remoteGroups.size() == groups;

		} catch (Exception e) {
			// Any failure while fetching or counting is logged with the phone number and falls
			// through to the incomplete result below.
			Timber.tag(TAG).e(e, "Failed to load groups by participant: %s", phoneNumber);
		}

		return false;
	}

	@Override
	public void execute() {
		GroupChatManager.INSTANCE.synchronize(this.getContext(), remoteGroups);
	}

	@Override
	public int getDescription() {
		return R.string.sync_group;
	}

	@Override
	public String[] getPermissions() {
		// No runtime permissions are needed; Updater.checkPermissions skips a null array.
		return null;
	}
}
