/*
 * Fills the chat list screen from the stored chats. The toolbar first shows a sync subtitle, then
 * all chats are read from the repository and added to the fragment's adapter on the main thread.
 * The subtitle then switches to the chat count, and a follow-up ChatUserCoroutine receives the
 * same chat list.
 */
package de.belvezo.messenger.chat.coroutine

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.ChatListFragment
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.repository.ChatRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine to load all data for chats from the database and create the chat list.
 */
class SynchronizeChatsCoroutine(private var chatListFragment: ChatListFragment) : Coroutine {
    private val chatRepository: ChatRepository = ServiceManager.getInstance().chatRepository

    override val id: String
        get() = super.id

    override fun onCanceled() {
        super.onCanceled()
    }

    override suspend fun run() {
        withContext(Dispatchers.Main) { chatListFragment.setToolbarSubtitle(R.string.sync_chats) }

        val chatAdapter = chatListFragment.chatAdapter
        val chats = chatRepository.getAll()
        // Chats are added only while the adapter holds none, so a repeated run does not add them a
        // second time; otherwise the list is left as it is.
        if (chatAdapter.isEmpty) {
            withContext(Dispatchers.Main) {
                for (chat in chats) {
                    addChat(chat)
                }
            }
        }

        withContext(Dispatchers.Main) { chatListFragment.setNumberOfChatsSubtitle() }

        // The full list read above is passed on, even when the adapter was already filled and
        // nothing was added.
        chatListFragment.requireContext().let { CoroutineManager.launch(ChatUserCoroutine(it, chats)) }
    }

    private fun addChat(chat: Chat) {
        chatListFragment.chatAdapter.addItem(chat)
    }
}
