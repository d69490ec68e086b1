/*
 * Creates a group chat in the background while ProgressDialogTask shows progress. The checked
 * contacts become member names. An optional profile picture is read from its thumb and full-size
 * files and Base64-encoded. Everything is sent as one CreateGroup request to GroupChatManager, the
 * temporary picture files are deleted, and the calling activity is finished once the task
 * completes.
 */
package de.belvezo.messenger.chat.group;

import android.app.Activity;
import android.util.Log;

import de.belvezo.messenger.R;
import de.belvezo.messenger.api.model.CreateGroup;
import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.task.ProgressDialogTask;
import de.belvezo.messenger.util.FileUtil;
import de.belvezo.messenger.xmpp.manager.GroupChatManager;
import de.belvezo.messenger.xmpp.util.JidUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class CreateGroupTask extends ProgressDialogTask<ArrayList<Contact>, Void> {

    private static final String TAG = CreateGroupTask.class.getSimpleName();

    private AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();
    private ProfilePicture profilePicture;
    private String subject;
    private ArrayList<CheckContact> checkedContacts;
    private boolean publicly;

    public CreateGroupTask(Activity activity, ProfilePicture profilePicture, String subject, ArrayList<CheckContact> checkedContacts, boolean publicly) {
        super(activity, R.string.group_create, R.string.group_created, R.string.saving_fail);
        this.profilePicture = profilePicture;
        this.subject = subject;
        this.checkedContacts = checkedContacts;
        this.publicly = publicly;
    }

    @Override
    protected Boolean doInBackground(ArrayList<Contact>... contacts) {
        // One member name is derived from each checked contact's JID through JidUtil.createName,
        // kept in the list's order.
        ArrayList<String> members = new ArrayList<>(CollectionUtils.collect(checkedContacts, contact -> JidUtil.createName(contact.getJid())));

        // If the task was cancelled before this point, no request is sent and false is returned.
        if (!isCancelled()) {
            de.belvezo.messenger.api.model.ProfilePicture profilePicture = null;
            if (this.profilePicture != null) {
                // If either file cannot be read, the IOException is only logged and profilePicture
                // stays null, so the group is still created, just without a picture.
                try {
                    final String thumb = FileUtil.encodeBase64(new File(this.profilePicture.getThumb()));
                    final String uri = FileUtil.encodeBase64(new File(this.profilePicture.getUri()));
                    profilePicture = new de.belvezo.messenger.api.model.ProfilePicture(thumb, uri, this.profilePicture.getMimeType());
                } catch (IOException e) {
                    Log.e(TAG, "Failed to encode profile picture to base 64 string.");
                }
            }

            GroupChatManager.INSTANCE.create(
                    getContext(),
                    new CreateGroup(subject, publicly, accountRepository.getPhoneNumber(), members, profilePicture));

            // The local picture files are removed after the request, whether or not encoding
            // succeeded.
            if (this.profilePicture != null) {
                new File(this.profilePicture.getThumb()).delete();
                new File(this.profilePicture.getUri()).delete();
            }

            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ((Activity) getContext()).finish();
        super.onPostExecute(result);
    }
}
