/*
 * Each outcome ends in exactly one MessageManager.updateMessageState call for the message given at
 * construction. The Receipt body is never read, so only the status code decides between SEND and
 * ERROR.
 */
package de.belvezo.messenger.manager

import android.content.Context
import de.belvezo.messenger.api.model.Receipt
import de.belvezo.messenger.service.domain.Message
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Marks the message SEND once the server accepted it, ERROR otherwise.
 */
internal class SendMessageCallback(
    private val context: Context,
    private val message: Message
) : Callback<Receipt> {

    override fun onResponse(call: Call<Receipt>, response: Response<Receipt>) {
        if (response.isSuccessful) {
            MessageManager.updateMessageState(context, message, Message.State.SEND)
        } else {
            Timber.tag(TAG).e("Failed to send message %d. Response code: %d", message.id, response.code())
            MessageManager.updateMessageState(context, message, Message.State.ERROR)
        }
    }

    /**
     * An IO or conversion failure has no HTTP status at all, yet it is also marked ERROR, so the
     * message leaves its pending state either way.
     */
    override fun onFailure(call: Call<Receipt>, t: Throwable) {
        Timber.tag(TAG).e(t, "Failed to send message %d.", message.id)
        MessageManager.updateMessageState(context, message, Message.State.ERROR)
    }

    companion object {
        private val TAG = SendMessageCallback::class.java.simpleName
    }
}
