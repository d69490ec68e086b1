/*
 * Removes a contact from the phone book synchronizer and from the device contacts after asking the
 * user. execute first checks WRITE_CONTACTS through the launcher given at construction and then
 * opens a confirmation dialog; only a positive answer launches the background coroutine. The
 * coroutine works on the Contact in value: it deletes by jid, removes the device entry by lookup
 * key, then launches a follow-up coroutine for the same jid. Any exception is logged and reported
 * with a toast.
 */
package de.belvezo.messenger.command

import android.Manifest
import android.content.Context
import android.content.DialogInterface

import androidx.activity.result.ActivityResultLauncher

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.coroutine.ChatUserCoroutine
import de.belvezo.messenger.contact.PhoneBookSynchronizer
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.PermissionUtil
import de.belvezo.messenger.util.PhoneUtil
import de.belvezo.messenger.util.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class DeleteContactCommand(context: Context, startPermissionResult: ActivityResultLauncher<Array<String>>) :
    AbstractCommand<Context, Contact>(context) {
    /**
     * Passed to PermissionUtil.checkPermission together with WRITE_CONTACTS each time execute
     * runs.
     */
    private var startPermissionResult: ActivityResultLauncher<Array<String>>

    init {
        this.startPermissionResult = startPermissionResult
    }

    override fun isEnabled(): Boolean = true

    override fun execute() {
        // When the check returns false, no dialog is shown and nothing is deleted in this call.
        if (PermissionUtil.checkPermission(
                context, startPermissionResult,
                Manifest.permission.WRITE_CONTACTS
            )
        ) {
            DialogUtil.openConfirmDialog(
                context, R.string.delete_contact, R.string.delete_phone_book,
                R.string.delete, R.string.cancel
            ) { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    CoroutineManager.launch(DeleteContactCoroutine())
                }
            }
        }
    }

    private inner class DeleteContactCoroutine : Coroutine {
        override suspend fun run() {
            // Read before the try block so that the catch block can still log it after a failure.
            val lookupKey: String? = value?.lookupKey
            try {
                // With no contact or no jid the block is skipped entirely. The three steps run in
                // order, so an exception in an earlier step skips the later ones.
                value?.jid?.let { jid ->
                    PhoneBookSynchronizer.getInstance().deleteContact(context, jid)
                    PhoneUtil.deleteMobileContact(context, lookupKey)
                    CoroutineManager.launch(ChatUserCoroutine(context, jid))
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(
                    e,
                    "Failed to delete contact jid %s, lookup key %s from phone book.",
                    value?.jid,
                    lookupKey
                )
                // Toasts must be shown on the main thread, so the failure message is posted
                // through Dispatchers.Main.
                withContext(Dispatchers.Main) {
                    ToastUtil.showLong(context, R.string.delete_fail)
                }
            }
        }
    }

    companion object {
        private val TAG: String = DeleteContactCommand::class.java.simpleName
    }
}
