/*
 * Base for transfer coroutines. It forwards cancellation to an optional CancelableListener and
 * offers a progress update that persists the message state and broadcasts the change.
 */
package de.belvezo.messenger.coroutine.file

import android.content.Context

import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.media.compress.CancelableListener
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.repository.MessageRepository
import de.belvezo.messenger.util.BroadcastManager

abstract class TransferCoroutine(private val context: Context) : Coroutine {

    private var cancelableListener: CancelableListener? = null

    protected var messageRepository: MessageRepository = ServiceManager.getInstance().messageRepository

    fun setCancelableListener(cancelableListener: CancelableListener?) {
        this.cancelableListener = cancelableListener
    }

    /**
     * Does nothing when no listener has been set.
     */
    override fun onCanceled() {
        cancelableListener?.let {
            it.onCanceled()
        }
    }

    fun updateProgress(progress: Int, message: Message) {
        // Writes and broadcasts only on change: calling twice with 40 makes the second call a
        // no-op. Only the id and state are passed to the repository.
        if (message.progress != progress) {
            message.state = (Message.State.PROGRESS)
            message.progress = progress
            messageRepository.updateState(message.id, message.state)
            BroadcastManager.sendUpdateMessage(context, message)
        }
    }
}
