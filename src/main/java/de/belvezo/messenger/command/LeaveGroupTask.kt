/*
 * Leaves a group chat in the background behind a progress dialog, passing the optional new owner
 * given at construction on to GroupChatManager.leave.
 */
package de.belvezo.messenger.command

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.task.ProgressDialogTask
import de.belvezo.messenger.xmpp.manager.GroupChatManager

class LeaveGroupTask(context: Context, val newOwner: String?) : ProgressDialogTask<LeaveGroup, Void>(context, R.string.wait_leave_group, R.string.success_leave_group, R.string.failure_leave_group) {
    override fun doInBackground(vararg params: LeaveGroup): Boolean {
        params[0]?.let {
            // The dialog's success or failure follows GroupChatManager.leave's result, and
            // newOwner may be null.
            return GroupChatManager.leave(context, it.groupJid, newOwner)
        }
        return false
    }
}
