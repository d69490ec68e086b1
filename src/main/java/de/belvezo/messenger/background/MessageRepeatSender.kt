package de.belvezo.messenger.background

import android.content.Context
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.service.ServiceManager

/**
 * Runs once on its own thread and sends the messages again that failed to send, oldest first.
 */
class MessageRepeatSender(val context: Context): Thread() {

    private val messageRepository = ServiceManager.getInstance().messageRepository

    override fun run() {
        for (message in messageRepository.repeatMessages) {
            if (isInterrupted) {
                return
            }
            MessageManager.resendMessage(context, message)
        }
    }
}
