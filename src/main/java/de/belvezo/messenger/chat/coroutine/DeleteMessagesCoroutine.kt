/*
 * Deletes a chat's selected messages and keeps the message list on screen in step. run works on a
 * copy of the list; when offline, messages with media that still has a thumbnail or media download
 * link are marked DELETE in the repository, dropped from the copy and removed from the adapter.
 * The remaining messages go to MessageManager.deleteMessages, are removed from the adapter, and
 * the context menu closes. Each removal broadcasts the adapter's first item, or null when it is
 * empty, as the chat's last message.
 */
package de.belvezo.messenger.chat.coroutine

import android.content.Context

import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.chat.menu.ContextMenuHandler
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.repository.MessageRepository
import de.belvezo.messenger.util.BroadcastManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.commons.collections4.CollectionUtils
import org.apache.commons.collections4.Predicate

class DeleteMessagesCoroutine(
    private val jid: String,
    private val deleteMedia: Boolean,
    private val context: Context,
    private val contextMenuHandler: ContextMenuHandler,
    private val messageAdapter: MessageAdapter,
    private val messages: List<Message>
) : Coroutine {

    private val messageRepository: MessageRepository = ServiceManager.getInstance().messageRepository

    override suspend fun run() {
        // A copy, so removeAll below leaves the caller's list untouched.
        val messages = ArrayList(messages)

        if (!NetworkManager.isConnected()) {
            // Messages whose media was never downloaded are only marked locally while offline
            val toDelete = getDownloadMessages(messages)

            for (message in toDelete) {
                messageRepository.updateState(message.id, Message.State.DELETE)
            }

            // Taken out here so MessageManager.deleteMessages does not process them too.
            messages.removeAll(toDelete)

            // Adapter changes run on the main thread.
            withContext(Dispatchers.Main) {
                removeMessages(toDelete)
            }
        }

        MessageManager.deleteMessages(messages, deleteMedia)

        withContext(Dispatchers.Main) {
            removeMessages(messages)
            contextMenuHandler.close()
        }
    }

    private fun removeMessages(messages: Collection<Message>) {
        for (message in messages) {
            messageAdapter.removeItem(message)
        }

        // Item 0 is sent as the chat's last message, or null once every message is gone.
        val lastMessage = if (!messageAdapter.isEmpty()) messageAdapter.getItem(0) else null

        BroadcastManager.sendLastMessage(context, jid, lastMessage)
    }

    private fun getDownloadMessages(messages: List<Message>): Collection<Message> {
        return CollectionUtils.select(messages, object : Predicate<Message> {
            // A message with media qualifies if either link check holds.
            override fun evaluate(msg: Message) =
                msg.hasMedia() && (msg.isThumbDownloadLink() || msg.isMediaDownloadLink())
        })
    }
}
