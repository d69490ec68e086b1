/*
 * Counts down the outstanding delivery receipts of a sent message and marks it receipted once the
 * count reaches zero.
 */
package de.belvezo.messenger.push.notification

import android.content.Context

import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.BroadcastManager

import timber.log.Timber

object NotificationReceiptUpdater {

    private val TAG = NotificationReceiptUpdater::class.java.simpleName

    private val messageRepository = ServiceManager.getInstance().messageRepository

    fun update(context: Context, fromJid: String, toJid: String, receiptId: String) {
        Timber.tag(TAG).d("Process receipt: from=$fromJid, to=$toJid, receiptId=$receiptId")
        // Receipts for unknown ids are ignored.
        var message = messageRepository.findMessageByReceiptId(receiptId)
        if (message == null) {
            return
        }

        // Once a message is RECEIPTED, later receipts no longer change its count.
        if (!Message.State.contains(message.state, Message.State.RECEIPTED)) {
            val id = message.id
            // For example, with a count of 2, the first receipt stores 1. The second stores 0,
            // sets RECEIPTED and broadcasts.
            val receiptCount = message.receiptCount - 1
            message.receiptCount = receiptCount
            messageRepository.updateReceiptCount(id, receiptCount)
            if (receiptCount == 0) {
                messageRepository.updateState(id, Message.State.RECEIPTED)
                // The in-memory copy is updated too, so the broadcast carries the new state.
                message.state = Message.State.RECEIPTED
                BroadcastManager.sendUpdateMessage(context, message)
            }
        }
    }

}
