/*
 * Brings the created dates of local group chats in line with the server's groups for the account's
 * phone number. isComplete fetches the remote groups and stores them in a field. execute then
 * passes that stored list to GroupChatManager.synchronize. isComplete must therefore run before
 * execute on the same instance, since execute performs no fetch of its own.
 */
package de.belvezo.messenger.update;

import android.content.Context;
import android.util.Log;

import de.belvezo.messenger.R;
import de.belvezo.messenger.api.model.Group;
import de.belvezo.messenger.manager.GroupChatManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.util.JidUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class GroupCreatedDateUpdate extends AbstractUpdate {

    private static final String TAG = "GroupCreatedDateUpdate";

    private AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();
    private GroupChatRepository groupChatRepository = ServiceManager.getInstance().getGroupChatRepository();
    /**
     * Filled by isComplete and read by execute; it stays null until isComplete has reached the
     * remote call.
     */
    private List<Group> remoteGroups;

    public GroupCreatedDateUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_99_1();
    }

    @Override
    public boolean isComplete() {
        String phoneNumber = accountRepository.getPhoneNumber();
        try {
            remoteGroups = GroupChatManager.INSTANCE.findAllByParticipant(phoneNumber);
            // A null list from the server is treated as not complete, so execute will receive it.
            if (remoteGroups == null) {
                return false;
            }

            Map<String, Date> localCreatedDates = groupChatRepository.getCreatedDates(Type.GROUP);
            // A differing count means groups were added or removed on one side; for example 3
            // remote groups against 2 local dates returns false without comparing dates.
            if (remoteGroups.size() != localCreatedDates.size()) {
                return false;
            }

            for (Group remoteGroup : remoteGroups) {
                String jid = JidUtil.createGroupJid(remoteGroup.getId());
                Date remoteCreatedDate = remoteGroup.getCreatedDate();

                // Groups with no local entry are skipped here; with equal counts such a gap only
                // passes when another local group is missing from the remote list.
                if (!localCreatedDates.containsKey(jid)) {
                    continue;
                }

                Date localCreatedDate = localCreatedDates.get(jid);
                // Called on the remote date, so two equal Date values pass and any difference,
                // even by a millisecond, makes the update pending.
                if (!remoteCreatedDate.equals(localCreatedDate)) {
                    return false;
                }
            }
        } catch (Exception e) {
            // Any failure while fetching or comparing is logged with the phone number and reported
            // as not complete rather than thrown.
            Log.e(TAG, String.format("Failed to load groups by participant: %s", phoneNumber), e);
            return false;
        }

        return true;
    }

    @Override
    public void execute() {
        GroupChatManager.INSTANCE.synchronize(getContext(), remoteGroups);
    }

    @Override
    public int getDescription() {
        return R.string.sync_group_created_date;
    }

    @Override
    public String[] getPermissions() {
        return null;
    }
}
