/*
 * Runs CleanChatCommand.clean behind a progress dialog, using the command's context together with
 * the wait, success and failure strings the caller passes in.
 */
package de.belvezo.messenger.command

import androidx.annotation.StringRes
import de.belvezo.messenger.task.ProgressDialogTask

class CleanChatTask(cleanChatCommand: CleanChatCommand, @StringRes waitText: Int, @StringRes successText: Int, @StringRes failText: Int) : ProgressDialogTask<CleanChat, Void>(cleanChatCommand.context, waitText, successText, failText) {
    var cleanChatCommand = cleanChatCommand

    override fun doInBackground(vararg params: CleanChat): Boolean {
        val cleanChat = params[0]

        cleanChatCommand.clean(context, cleanChat)

        // The result is always true, and any exception thrown by clean is not caught here.
        return true
    }
}
