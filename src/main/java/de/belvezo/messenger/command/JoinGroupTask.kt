/*
 * Joins one group chat in the background behind a progress dialog that shows the join wait,
 * success and failure strings.
 */
package de.belvezo.messenger.command

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.task.ProgressDialogTask
import de.belvezo.messenger.xmpp.manager.GroupChatManager

class JoinGroupTask(context: Context) : ProgressDialogTask<JoinGroup, Void>(context, R.string.wait_join_group, R.string.success_join_group, R.string.failure_join_group) {
    lateinit var joinGroup: JoinGroup

    override fun doInBackground(vararg params: JoinGroup): Boolean {
        // Only the first parameter is used. It is stored in joinGroup, which stays uninitialized
        // until this method runs.
        joinGroup = params[0]
        return GroupChatManager.join(context, joinGroup.groupJid)
    }
}
