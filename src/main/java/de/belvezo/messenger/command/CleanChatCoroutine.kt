/*
 * Runs a command's clean step under a progress dialog with the command's wait, success and fail
 * texts.
 */
package de.belvezo.messenger.command

import de.belvezo.messenger.coroutine.ProgressDialogCoroutine

class CleanChatCoroutine(
    private var cleanChat: CleanChat,
    private var cleanChatCommand: CleanChatCommand, waitText: Int, successText: Int, failText: Int
) : ProgressDialogCoroutine(cleanChatCommand.context, waitText, successText, failText) {

    /**
     * Returns true whenever clean returns normally.
     */
    override suspend fun progress(): Boolean {
        cleanChatCommand.clean(context, cleanChat)
        return true
    }
}
