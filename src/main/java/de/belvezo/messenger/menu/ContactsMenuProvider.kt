/*
 * Inflates the contacts menu and handles its three items: the QR code item needs camera and
 * contact-writing permission, while adding a phonebook contact and syncing contacts run at once
 * and return true.
 */
package de.belvezo.messenger.menu

import android.Manifest
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.MenuProvider
import de.belvezo.messenger.R
import de.belvezo.messenger.contact.ContactsFragment
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.PermissionUtil

class ContactsMenuProvider(private val contactsFragment: ContactsFragment) : MenuProvider {
    /**
     * Must be assigned before the qrCode item is selected, otherwise reading it throws.
     */
    lateinit var startForQrCodePermissionResult: ActivityResultLauncher<Array<String>>

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_contacts, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        if (itemId == R.id.qrCode) {
            // Both permissions are checked in one call; if the check fails the QR activity is not
            // opened and false is returned.
            if (PermissionUtil.checkPermission(
                    contactsFragment.context,
                    startForQrCodePermissionResult,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_CONTACTS
                )
            ) {
                contactsFragment.openQRCodeActivity()
                return true
            }
            return false
        } else if (itemId == R.id.add_contact) {
            ActivityManager.openAddPhonebookContactActivity(contactsFragment.context)
            return true
        } else if (itemId == R.id.sync_contacts) {
            contactsFragment.synchronizeContacts(true)
            return true
        }
        return false
    }
}
