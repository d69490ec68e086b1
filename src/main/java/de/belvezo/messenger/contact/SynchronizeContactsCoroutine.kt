/*
 * Shows the stored contacts in the contacts fragment's list and toolbar subtitle, then optionally
 * syncs them with the device phone book and shows the resulting count. run reads every contact
 * from the repository and fills the adapter on the main dispatcher, but only when the adapter is
 * empty. Sync runs only if the coroutine is still active, syncPhoneBook is set and the
 * READ_CONTACTS check passes. PhoneBookSynchronizer then reports changes through a ChangedContacts
 * callback, which keeps a running total that becomes the final subtitle. cancelAll stops both this
 * coroutine and the synchronizer.
 */
package de.belvezo.messenger.contact

import android.Manifest
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.service.repository.ContactRepository
import de.belvezo.messenger.util.PermissionUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

class SynchronizeContactsCoroutine(
    private val contactsFragment: ContactsFragment,
    private val syncPhoneBook: Boolean,
    private val startPermissionResult: ActivityResultLauncher<Array<String>>
) : Coroutine {
    private val contactRepository: ContactRepository = ServiceManager.getInstance().contactRepository

    override val id: String
        get() = super.id

    override fun onCanceled() {
        super.onCanceled()
    }

    override suspend fun run() {
        val context = contactsFragment.requireContext()
        // On a tablet, run returns at once, so the list, the subtitle and the phone book are all
        // left untouched.
        if (Environment.isTablet(context)) {
            return
        }
        val contactAdapter = contactsFragment.contactAdapter
        val contactList = contactRepository.all
        // Checked after the repository read, so a cancel during that read stops run before any UI
        // change.
        if (!coroutineContext.isActive) return
        // An adapter that already has items is not refilled, and an empty repository adds nothing
        // and keeps the earlier subtitle.
        if (contactAdapter.isEmpty() && !contactList.isEmpty()) {
            for (contact in contactList) {
                // Each contact is added in its own switch to the main dispatcher, because the
                // adapter is changed only on the main thread.
                withContext(Dispatchers.Main) { addContact(contact) }
            }
            withContext(Dispatchers.Main) {
                contactsFragment.setToolbarSubtitle(
                    contactsFragment.createNumberOfSubTitle(
                        R.string.number_of_contact,
                        R.string.number_of_contacts,
                        contactList.size
                    )
                )
            }
        }
        // Starts as the stored count and stays so unless the phone book sync runs.
        var numberOfContacts = contactList.size
        if (coroutineContext.isActive && syncPhoneBook) {
            // If the check returns false, the sync is skipped and the final subtitle shows the
            // stored count.
            if (PermissionUtil.checkPermission(
                    contactsFragment.activity,
                    startPermissionResult,
                    Manifest.permission.READ_CONTACTS
                )
            ) {
                withContext(Dispatchers.Main) {
                    contactsFragment.setToolbarSubtitle(R.string.sync_phonebook)
                }
                // Counts the contacts added and deleted while the phone book is synchronized
                val changedContacts = ChangedContacts(numberOfContacts)
                PhoneBookSynchronizer.getInstance().syncAll(
                    contactsFragment.activity, contactList,
                    changedContacts, false
                )
                // Added contacts raise the total and deleted ones lower it, while updates leave it
                // alone; for example, 10 stored, 3 added and 1 deleted gives 12.
                numberOfContacts = changedContacts.contactsCounter
            }
        }
        withContext(Dispatchers.Main) {
            contactsFragment.setToolbarSubtitle(
                contactsFragment.createNumberOfSubTitle(
                    R.string.number_of_contact,
                    R.string.number_of_contacts,
                    numberOfContacts
                )
            )
            // Runs after the final subtitle is set, so it sees the adapter as filled above.
            contactsFragment.showOrHideNoContactsLayout()
        }
    }

    private fun addContact(contact: Contact) {
        this.contactsFragment.contactAdapter.addItem(contact)
    }

    fun cancelAll() {
        CoroutineManager.cancel(this)
        // The synchronizer is cancelled separately, since its sync work may still be running when
        // the coroutine is cancelled.
        PhoneBookSynchronizer.getInstance().cancel()
    }

    /**
     * An inner class, so it can reach the outer contactsFragment; the counter starts at the
     * repository's size.
     */
    private inner class ChangedContacts(var contactsCounter: Int) : PhoneBookSynchronizer.SyncCallback {
        override fun setAddedContacts(numberOfContacts: Int) {
            val subtitle = contactsFragment.createNumberOfSubTitle(
                R.string.new_contact,
                R.string.new_contacts, numberOfContacts
            )
            setToolbarSubtitle(subtitle)
            contactsCounter += numberOfContacts
        }

        override fun setUpdatedContacts(numberOfContacts: Int) {
            val subtitle = contactsFragment.createNumberOfSubTitle(
                R.string.updated_contact,
                R.string.updated_contacts, numberOfContacts
            )
            setToolbarSubtitle(subtitle)
        }

        override fun setDeletedContacts(numberOfContacts: Int) {
            val subtitle = contactsFragment.createNumberOfSubTitle(
                R.string.deleted_contact,
                R.string.deleted_contacts, numberOfContacts
            )
            setToolbarSubtitle(subtitle)
            contactsCounter -= numberOfContacts
        }

        /**
         * Called on the sync thread: the subtitle is set on the UI thread and the sync thread
         * waits a second so that it can be read.
         */
        private fun setToolbarSubtitle(subtitle: String) {
            contactsFragment.activity?.runOnUiThread { contactsFragment.setToolbarSubtitle(subtitle) }
            Thread.sleep(1000)
        }
    }
}
