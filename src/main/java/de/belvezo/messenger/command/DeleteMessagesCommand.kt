/*
 * Deletes a list of selected messages after a confirmation dialog that can also offer to delete
 * their media. The dialog text is singular for one message and includes the count otherwise. The
 * media switch is offered only if at least one message has a mediaId, and the switch's checked
 * state becomes the delete-media flag passed to MessageManager before a broadcast reports the
 * deletion.
 */
package de.belvezo.messenger.command

import android.app.Activity
import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.DialogUtil

class DeleteMessagesCommand(activity: Activity) : AbstractCommand<Context, List<Message>>(activity) {
    /**
     * Disabled while offline, and also when the list is missing or empty.
     */
    override fun isEnabled(): Boolean = if (!NetworkManager.isConnected()) {
        false
    } else {
        value != null && value!!.isNotEmpty()
    }

    override fun execute() {
        val messages: List<Message>? = value
        if (messages != null) {
            // For example, three messages give delete_messages formatted with "3", while one
            // message gives the plain delete_message string.
            val string: StringBuilder = StringBuilder().append(
                if (messages.size == 1) context.getString(R.string.delete_message) else context.getString(
                    R.string.delete_messages,
                    messages.size.toString()
                )
            )
            var hasAttachments = false
            // Stops at the first message with a mediaId, because one attachment is enough to offer
            // the switch.
            for (message in messages) {
                if (message.mediaId != null) {
                    hasAttachments = true
                    break
                }
            }
            DialogUtil.openConfirmSwitchDialog(
                context, null, string.toString(),
                context.getString(R.string.delete), R.string.delete_media, hasAttachments,
                object : DialogUtil.CheckListener {
                    override fun execute(checked: Boolean) {
                        MessageManager.deleteMessages(messages, checked)
                        // Receives a new ArrayList copy of the list, built after the delete call
                        // has returned.
                        BroadcastManager.sendDeleteMessages(
                            context,
                            ArrayList(messages)
                        )
                    }
                })
        }
    }
}
