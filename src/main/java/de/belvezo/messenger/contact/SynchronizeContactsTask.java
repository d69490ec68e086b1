/*
 * Loads stored contacts into the contacts fragment's adapter and optionally syncs them with the
 * phone book, reporting progress in the toolbar subtitle. On a tablet it does nothing. Contacts
 * from ContactRepository are published one by one when the adapter is empty.
 * PhoneBookSynchronizer.syncAll then runs if requested and READ_CONTACTS passes the permission
 * check. Its ChangedContacts callback shows added, updated and deleted counts and keeps a running
 * total, which becomes the final subtitle; cancelAll stops both this task and the synchronizer.
 */
package de.belvezo.messenger.contact;

import android.Manifest;

import androidx.activity.result.ActivityResultLauncher;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.task.AbstractToolbarTask;
import de.belvezo.messenger.media.util.Environment;
import de.belvezo.messenger.util.PermissionUtil;

import java.util.List;

public class SynchronizeContactsTask extends AbstractToolbarTask<ContactsFragment, Void, Contact, Void> {

    private final ContactRepository contactRepository = ServiceManager.getInstance().getContactRepository();
    private final boolean syncPhoneBook;
    private final ActivityResultLauncher<String[]> startPermissionResult;

    public SynchronizeContactsTask(ContactsFragment fragment, boolean syncPhoneBook, ActivityResultLauncher<String[]> startPermissionResult) {
        super(fragment);
        this.syncPhoneBook = syncPhoneBook;
        this.startPermissionResult = startPermissionResult;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (Environment.isTablet(getFragment().getContext())) {
            return null;
        }

        ContactAdapter contactAdapter = getFragment().getContactAdapter();
        List<Contact> contactList = contactRepository.getAll();

        if (isCancelled()) {
            return null;
        }

        // Contacts are loaded only into an empty adapter, and only when there is something to
        // show, which avoids duplicates on a rerun.
        if (contactAdapter.isEmpty() && !contactList.isEmpty()) {
            //load contact list
            for (Contact c : contactList) {
                if (isCancelled()) {
                    return null;
                }
                publishProgress(c);
            }

            super.setToolbarSubTitle(getFragment().createNumberOfSubTitle(R.string.number_of_contact, R.string.number_of_contacts, contactList.size()));
        }

        // Starts as the stored count and stays so unless the phone book sync runs.
        int contacts = contactList.size();

        if (!isCancelled()) {
            //synchronize contact list with the phone book
            if (syncPhoneBook && PermissionUtil.checkPermission(getFragment().getActivity(), startPermissionResult, Manifest.permission.READ_CONTACTS)) {
                super.setToolbarSubTitle(R.string.sync_phonebook);

                PhoneBookSynchronizer phoneBookSynchronizer = PhoneBookSynchronizer.getInstance();
                ChangedContacts changedContacts = new ChangedContacts(contacts);
                phoneBookSynchronizer.syncAll(getFragment().getActivity(), contactList, changedContacts, false);
                // Example: 10 stored contacts, with 3 added and 1 deleted by the sync, give 10 + 3
                // - 1 = 12; updated contacts do not change the total.
                contacts = changedContacts.getContactsCounter();
            }
        }

        super.setToolbarSubTitle(getFragment().createNumberOfSubTitle(R.string.number_of_contact, R.string.number_of_contacts, contacts));

        return null;
    }

    @Override
    protected void onProgressUpdate(Contact... values) {
        ContactAdapter contactAdapter = getFragment().getContactAdapter();
        Contact contact = values[0];
        contactAdapter.addItem(contact);
    }

    public void cancelAll() {
        // The synchronizer is obtained through getInstance, so it is cancelled separately from
        // this task.
        cancel(true);
        PhoneBookSynchronizer.getInstance().cancel();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.getFragment().showOrHideNoContactsLayout();
    }

    /**
     * Callback handed to syncAll that shows each change count in the subtitle, passing DELAY to
     * setToolbarSubTitle. It starts contactsCounter from the stored count, adds added contacts and
     * subtracts deleted ones.
     */
    private class ChangedContacts implements PhoneBookSynchronizer.SyncCallback {

        private static final int DELAY = 1000;
        private int contactsCounter;

        public ChangedContacts(int contacts) {
            this.contactsCounter = contacts;
        }

        @Override
        public void setAddedContacts(int addedContacts) {
            setToolbarSubTitle(getFragment().createNumberOfSubTitle(R.string.new_contact, R.string.new_contacts, addedContacts), DELAY);
            this.contactsCounter += addedContacts;
        }

        @Override
        public void setUpdatedContacts(int updatedContacts) {
            setToolbarSubTitle(getFragment().createNumberOfSubTitle(R.string.updated_contact, R.string.updated_contacts, updatedContacts), DELAY);
        }

        @Override
        public void setDeletedContacts(int deletedContacts) {
            setToolbarSubTitle(getFragment().createNumberOfSubTitle(R.string.deleted_contact, R.string.deleted_contacts, deletedContacts), DELAY);
            this.contactsCounter -= deletedContacts;
        }

        public int getContactsCounter() {
            return contactsCounter;
        }
    }
}
