/*
 * Handles the list of receipt statuses returned for the jid given at construction. The jid appears
 * only in log lines. A failed status, a missing body or a transport failure is logged and leaves
 * every message unchanged.
 */
package de.belvezo.messenger.manager

import android.content.Context
import de.belvezo.messenger.api.model.ReceiptStatus
import de.belvezo.messenger.service.domain.Message
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Marks each message RECEIPTED once all of its receipts were delivered.
 */
internal class SyncReceiptStatusCallback(
    private val context: Context,
    private val jid: String
) : Callback<List<ReceiptStatus>> {

    override fun onResponse(call: Call<List<ReceiptStatus>>, response: Response<List<ReceiptStatus>>) {
        val receiptStatuses = response.body()
        if (!response.isSuccessful || receiptStatuses == null) {
            Timber.tag(TAG).e("Failed to sync receipt status, jid: %s. Response code: %d", jid, response.code())
            return
        }
        for (receiptStatus in receiptStatuses) {
            // Uses >= and not ==, so a delivered count above the total also counts as complete.
            // For example, 3 of 3 or 4 of 3 marks the message, while 2 of 3 leaves it as it is.
            if (receiptStatus.deliveredCount >= receiptStatus.totalCount) {
                // A receipt id with no local message is skipped, so the statuses after it are
                // still processed.
                val message = MessageManager.messageRepository.findMessageByReceiptId(receiptStatus.receiptId) ?: continue
                MessageManager.updateMessageState(context, message, Message.State.RECEIPTED)
            }
        }
    }

    override fun onFailure(call: Call<List<ReceiptStatus>>, t: Throwable) {
        Timber.tag(TAG).e(t, "Failed to sync receipt status, jid: %s.", jid)
    }

    companion object {
        private val TAG = SyncReceiptStatusCallback::class.java.simpleName
    }
}
