/*
 * Starts a phone call to a chat partner whose jid holds a phone number. isEnabled checks the
 * number against the account and the contact list, and execute asks for the call permission before
 * opening the call screen. Like AddPhoneBookCommand, it asks for the permission either through a
 * launcher or through a request code with a root view.
 */
package de.belvezo.messenger.command

import android.Manifest.permission.CALL_PHONE
import android.app.Activity
import android.telephony.PhoneNumberUtils
import android.view.View

import androidx.activity.result.ActivityResultLauncher

import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.JidUtil
import de.belvezo.messenger.util.PermissionUtil

class CallCommand : AbstractCommand<Activity, AddPhoneBookCommand.PhoneBookItem> {

    /**
     * Repositories are taken once, when the command is built.
     */
    private val accountRepository = ServiceManager.getInstance().accountRepository

    private val contactRepository = ServiceManager.getInstance().contactRepository

    private var startPermissionResult: ActivityResultLauncher<Array<String>>? = null
    private var callPermissionRequest = 0
    private var rootLayout: View? = null

    constructor(activity: Activity, startPermissionResult: ActivityResultLauncher<Array<String>>?) : super(activity) {
        this.startPermissionResult = startPermissionResult
    }

    constructor(
        activity: Activity,
        phoneBookItem: AddPhoneBookCommand.PhoneBookItem?,
        callPermissionRequest: Int,
        rootLayout: View?
    ) : super(activity, phoneBookItem) {
        this.callPermissionRequest = callPermissionRequest
        this.rootLayout = rootLayout
    }

    /**
     * True only when the account's own number is known, the name derived from the jid is a global
     * phone number, it differs from the account number and the jid is a known contact. Example: a
     * jid whose name equals the account number gives false.
     */
    override fun isEnabled(): Boolean {
        accountRepository.getPhoneNumber()?.let { accountNumber ->
            value?.jid?.let { jid ->
                JidUtil.createName(jid)?.let {
                    if (PhoneNumberUtils.isGlobalPhoneNumber(it) && accountNumber != it && contactRepository.exist(
                            jid
                        )
                    ) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Unlike AddPhoneBookCommand, no network check runs before the permission request.
     */
    override fun execute() {
        if (startPermissionResult != null) {
            if (PermissionUtil.checkPermission(
                    context,
                    startPermissionResult,
                    CALL_PHONE
                )
            ) {
                openPhoneCallActivity()
            }
        } else {
            if (PermissionUtil.checkPermission(
                    context,
                    rootLayout,
                    callPermissionRequest,
                    0,
                    CALL_PHONE
                )
            ) {
                openPhoneCallActivity()
            }
        }
    }

    /**
     * With a null value, the name passed on comes from a null jid.
     */
    private fun openPhoneCallActivity() {
        val item = value
        val nickname = JidUtil.createName(item?.jid)
        ActivityManager.openPhoneCallActivity(context, nickname)
    }
}
