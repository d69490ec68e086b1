/*
 * Adds a chat partner to the device phone book. execute needs a network connection and the
 * contacts write permission, then opens a dialog; once the user saves, a coroutine hands the new
 * contact to the phone book synchronizer. The permission is asked either through an activity
 * result launcher or through a request code with a root view, chosen by which constructor built
 * the command.
 */
package de.belvezo.messenger.command

import android.Manifest.permission.WRITE_CONTACTS
import android.app.Activity
import android.view.View

import androidx.activity.result.ActivityResultLauncher

import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.contact.PhoneBookSynchronizer
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.JidUtil
import de.belvezo.messenger.util.PermissionUtil
import de.belvezo.messenger.util.PhoneUtil

class AddPhoneBookCommand : AbstractCommand<Activity, AddPhoneBookCommand.PhoneBookItem> {

    /**
     * -1 only remains when the launcher constructor is used, where the request code is never read.
     */
    private var writeContactRequest = -1
    private var startPermissionResult: ActivityResultLauncher<Array<String>>? = null
    private var rootLayout: View? = null

    /**
     * Builds the command with no item, so isEnabled is false until value is set.
     */
    constructor(
        activity: Activity,
        startPermissionResult: ActivityResultLauncher<Array<String>>
    ) : super(activity) {
        this.startPermissionResult = startPermissionResult
    }

    constructor(
        activity: Activity,
        phoneBookItem: PhoneBookItem,
        writeContactRequest: Int,
        rootLayout: View?
    ) : super(activity, phoneBookItem) {
        this.writeContactRequest = writeContactRequest
        this.rootLayout = rootLayout
    }

    /**
     * True only for a non-group item whose name is a mobile phone number and that is not public;
     * with a null value it is false.
     */
    override fun isEnabled(): Boolean {
        value?.let {
            if (!it.isGroup && PhoneUtil.isMobilePhoneNumber(value?.name) && !it.isPublicly) {
                return true
            }
        }
        return false
    }

    override fun execute() {
        if (NetworkManager.checkConnected(context)) {
            // A launcher, when present, takes priority over the request code and root layout path.
            if (startPermissionResult != null) {
                if (PermissionUtil.checkPermission(
                        context,
                        startPermissionResult,
                        WRITE_CONTACTS
                    )
                ) {
                    openAddContactDialog()
                }
            } else {
                if (PermissionUtil.checkPermission(
                        context,
                        rootLayout,
                        writeContactRequest,
                        0,
                        WRITE_CONTACTS
                    )
                ) {
                    openAddContactDialog()
                }
            }
        }
    }

    /**
     * The dialog is prefilled with a name derived from the jid; nothing opens when value is null.
     */
    private fun openAddContactDialog() {
        val phoneBookItem = value
        phoneBookItem?.let { item ->
            val nickname = JidUtil.createName(item.jid)
            DialogUtil.openAddPhoneBookContact(
                context,
                nickname,
                object : DialogUtil.PhoneBookContactListener {
                    override fun contactSaved(name: String, phoneNumber: String, contactId: String) {
                        CoroutineManager.launch(
                            AddContactCoroutine(
                                PhoneUtil.PhoneBookContact(
                                    contactId,
                                    phoneNumber,
                                    name
                                )
                            )
                        )
                    }
                })
        }
    }

    /**
     * Inner class, so run can reach the command's context.
     */
    private inner class AddContactCoroutine(private val phoneBookContact: PhoneUtil.PhoneBookContact) :
        Coroutine {

        override suspend fun run() {
            PhoneBookSynchronizer.getInstance()
                .addContact(context, phoneBookContact)
        }
    }

    /**
     * Describes the chat partner the command acts on; name is checked as a phone number in
     * isEnabled.
     */
    class PhoneBookItem(
        var isGroup: Boolean = false,
        val isPublicly: Boolean,
        val jid: String,
        var name: String
    )
}
