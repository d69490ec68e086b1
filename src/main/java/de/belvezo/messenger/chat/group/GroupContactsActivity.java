/*
 * Second step of group creation: a contacts check screen that reads the group's picture, subject,
 * public flag and contact limit from its intent extras. Going back reopens GroupActivity with
 * those values and the JIDs of the checked contacts. Finishing launches CreateGroupCoroutine with
 * the checked contacts.
 */
package de.belvezo.messenger.chat.group;

import de.belvezo.messenger.contact.AbstractContactsCheckActivity;
import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.util.ActivityManager;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class GroupContactsActivity extends AbstractContactsCheckActivity {

    @Override
    public void back() {
        @SuppressWarnings("unchecked")
        final ArrayList<String> participants = new ArrayList<>(CollectionUtils.collect(super.getCheckedContacts(), contact -> contact.getJid()));
        ActivityManager.openGroupActivity(this, getProfilePicture(), getSubject(), isPublicly(),
                participants, getMaxCheckedContacts());
    }

    @Override
    public void finish(ArrayList<CheckContact> checkedContacts) {
        CreateGroupCoroutine finishGroup = new CreateGroupCoroutine(
                this,
                getProfilePicture(),
                getSubject(),
                checkedContacts,
                isPublicly()
        );
        CoroutineManager.INSTANCE.launch(finishGroup);
    }

    private ProfilePicture getProfilePicture() {
        // Each getter reads the extras afresh; the extras must be present, or these calls fail.
        return (ProfilePicture) getIntent().getExtras().getSerializable("profilePicture");
    }

    private String getSubject() {
        return getIntent().getExtras().getString("subject");
    }

    private boolean isPublicly() {
        return getIntent().getExtras().getBoolean("publicly");
    }

    private int getMaxCheckedContacts() {
        return getIntent().getExtras().getInt("maxCheckedContacts");
    }

}
