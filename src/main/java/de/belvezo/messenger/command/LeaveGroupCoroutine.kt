/*
 * Runs GroupChatManager.leave for the group JID inside a progress dialog coroutine, passing the
 * chosen new owner, which may be null when no ownership transfer is needed.
 */
package de.belvezo.messenger.command

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.ProgressDialogCoroutine
import de.belvezo.messenger.manager.GroupChatManager

class LeaveGroupCoroutine(
    context: Context, private val newOwner: String?, private val leaveGroup: LeaveGroup
) : ProgressDialogCoroutine(
    context,
    R.string.wait_leave_group,
    R.string.success_leave_group,
    R.string.failure_leave_group
) {

    override suspend fun progress(): Boolean {
        return GroupChatManager.leave(context, leaveGroup.groupJid, newOwner)
    }
}
