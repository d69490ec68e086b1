/*
 * Runs as a background thread that moves messages in the PROGRESS state to ERROR in the
 * repository. It then passes the repository's deleted messages to MessageManager, but only if the
 * thread was not interrupted and the network is reported as connected.
 */
package de.belvezo.messenger.background

import android.content.Context
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message

class MessageFixer(val context: Context): Thread() {

    private val messageRepository = ServiceManager.getInstance().messageRepository

    override fun run() {
        updateMessagesState()
        deleteMessages()
    }

    /**
     * Update all progressing messages to error state
     */
    private fun updateMessagesState() {
        messageRepository.updateState(Message.State.PROGRESS, Message.State.ERROR)
    }

    private fun deleteMessages() {
        // NetworkManager.isConnected only reads a cached type. It stays false until network
        // monitoring has reported CONNECTED, so deletion is skipped before that.
        if (!isInterrupted && NetworkManager.isConnected()) {
            val messages = messageRepository.deletedMessages
            if (messages.isNotEmpty()) {
                MessageManager.deleteMessages(messages, true)
            }
        }
    }
}
