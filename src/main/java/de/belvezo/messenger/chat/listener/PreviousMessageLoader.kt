/*
 * Loads older messages into the chat list while the user scrolls. Each load request reads up to 20
 * messages for the chat's jid and type at the requested page. The messages are then appended after
 * the adapter's current last item.
 */
package de.belvezo.messenger.chat.listener

import androidx.recyclerview.widget.LinearLayoutManager
import de.belvezo.messenger.chat.AbstractChatActivity
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.MessageRepository
import de.belvezo.messenger.util.list.EndlessRecyclerOnScrollListener

class PreviousMessageLoader constructor(private val activity: AbstractChatActivity) :
    EndlessRecyclerOnScrollListener(activity.messagesListView.layoutManager as LinearLayoutManager, 0) {

    private val messageRepository: MessageRepository

    init {
        messageRepository = ServiceManager.getInstance().getMessageRepository()
    }

    override fun onLoadMore(currentPage: Int) {
        val chat = activity.chat
        val messageAdapter = activity.messageAdapter
        val messagesListView = activity.messagesListView
        val messages = messageRepository.getMessages(
            chat.jid,
            chat.type,
            currentPage,
            20
        )
        // The repository read runs on the calling thread, and only the adapter change is posted to
        // the list view's thread.
        messagesListView.post {
            messageAdapter.addAllItems(messageAdapter.itemCount, messages)
        }
    }
}
