/*
 * Leaves a group chat after the user confirms, handing ownership to another member when the own
 * account owns the group. newOwner is state shared across calls: execute clears it, the dialog
 * callback may fill it from a single-member list, and setNewOwnerActivityResult fills it after the
 * owner picker returns. leave() then launches LeaveGroupCoroutine with whatever newOwner holds at
 * that moment.
 */
package de.belvezo.messenger.command

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.DialogUtil

class LeaveGroupCommand : AbstractCommand<Fragment, LeaveGroup> {

    private var newOwner: String? = null
    private var groupChatRepository = ServiceManager.getInstance().groupChatRepository
    private var accountRepository = ServiceManager.getInstance().accountRepository

    constructor(fragment: Fragment) : super(fragment)

    constructor(fragment: Fragment, leaveGroup: LeaveGroup) : super(fragment, leaveGroup)

    override fun isEnabled(): Boolean {
        return !groupChatRepository.isBlocked(value?.groupJid)
    }

    override fun execute() {
        val context = context.requireContext()

        // Stops before any dialog when no network connection is reported.
        if (!NetworkManager.checkConnected(context)) {
            return
        }

        // Clears a choice from an earlier run so that run's owner is not reused.
        newOwner = null
        val ownJid = accountRepository.jid
        val groupJid = value?.groupJid
        val startForResult = value?.startForResult

        DialogUtil.openConfirmDialog(
            context, R.string.leave_group, R.string.leave_group_confirmation,
            R.string.leave, R.string.cancel
        ) { _, buttonId ->
            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                if (groupChatRepository.isOwner(groupJid, ownJid)) {
                    val members = groupChatRepository.getMembers(groupJid)

                    // With exactly one member, that member becomes owner without asking; for
                    // example, members [a] sets newOwner to a and the group is left at once.
                    if (newOwner.isNullOrBlank() && members.size == 1) {
                        newOwner = members[0].jid
                    }

                    // With two or more members the picker opens and leaving waits for
                    // setNewOwnerActivityResult; with zero members the group is left with no new
                    // owner.
                    if (newOwner.isNullOrBlank() && members.isNotEmpty()) {
                        ActivityManager.openOwnerActivity(
                            context,
                            startForResult,
                            groupChatRepository.get(groupJid),
                            members
                        )
                        return@openConfirmDialog
                    }
                }

                leave()
            }
        }
    }

    /**
     * Handle result from OwnerActivity and leave group.
     *
     * @param newOwner new owner jid.
     */
    fun setNewOwnerActivityResult(newOwner: String) {
        this.newOwner = newOwner

        leave()
    }

    /**
     * Leave that group chat.
     */
    private fun leave() {
        val leave = value

        if (leave != null) {
            val context = context.requireContext()
            val coroutine = LeaveGroupCoroutine(context, newOwner, leave)
            CoroutineManager.launch(coroutine)
        }
    }
}
