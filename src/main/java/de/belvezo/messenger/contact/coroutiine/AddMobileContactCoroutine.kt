/*
 * Adds a vCard's person as a phone contact, opens a chat with them and then adds that contact to
 * the app's phone book, reporting the outcome in a toast. run builds a Contact from the vCard's
 * phone number and name plus the id returned by PhoneUtil.addMobileContact. An exception in any of
 * these steps is logged and counts as failure.
 */
package de.belvezo.messenger.contact.coroutiine

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.contact.PhoneBookSynchronizer
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.qrvcard.vcard.VCard
import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.JidUtil
import de.belvezo.messenger.util.PhoneUtil
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class AddMobileContactCoroutine(
    private val context: Context,
    private val vCard: VCard
) : Coroutine {
    override suspend fun run() {
        // This stays false unless addContact returns true. An exception in an earlier step skips
        // that call.
        var success = false
        try {
            val phoneNumber = vCard.phoneNumber
            val name = vCard.name
            val id = PhoneUtil.addMobileContact(
                context, vCard.name, phoneNumber, vCard.organisation,
                vCard.url
            )
            val contact = Contact(JidUtil.createJid(phoneNumber), name, id, name, null)
            ActivityManager.openChatActivity(
                context, ChatManager.createChat(contact, false),
                false
            )
            // Success reflects only this phone-book step. The chat has already been opened, so it
            // stays open even when this returns false.
            success =
                PhoneBookSynchronizer.getInstance().addContact(context, PhoneUtil.convert(contact))
        } catch (e: Exception) {
            Timber.tag(TAG).e(
                e,
                "Failed to add contact by vcard, phone number: %s.", vCard.phoneNumber
            )
        }
        // Outside the try, so the user gets a toast whether the steps succeeded or not.
        // Toasts must be shown on the main thread.
        withContext(Dispatchers.Main) {
            ToastUtil.showLong(context, if (success) R.string.contact_add_successful else R.string.contact_add_fail)
        }
    }

    companion object {
        private const val TAG = "AddMobileContactCoroutine"
    }
}
