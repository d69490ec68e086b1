/*
 * Removes a broadcast list of deleted messages from an open chat screen and keeps the chat's
 * unread count and last message in step. All state comes from the activity passed in: its adapter,
 * chat, context menu handler and unread counter item. The steps run in order: count the unread
 * messages among those deleted, remove them, lower the unread count, replace the last message and
 * broadcast it if it was deleted, then close the context menu.
 */
package de.belvezo.messenger.chat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.belvezo.messenger.chat.AbstractChatActivity
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.BroadcastManager

class DeleteMessagesReceiver(private var chatActivity: AbstractChatActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            intent.extras?.let { bundle ->
                val messageAdapter = chatActivity.messageAdapter
                val chat = chatActivity.chat
                val contextMenuHandler = chatActivity.contextMenuHandler
                val unreadMessageCounter = chatActivity.unreadMessageCounter

                @Suppress("UNCHECKED_CAST")
                val messages = bundle.getSerializable("messages") as? ArrayList<Message>

                // deleted messages placed before the unread counter were still unread
                val counterPosition: Int = messageAdapter.items.indexOf(unreadMessageCounter)
                // Positions are read before removeAllItems, because they cannot be found
                // afterwards; a message not in the list or a missing counter (-1) counts as not
                // unread. Example: counter at 3 and deleted messages at 1 and 5 gives 1.
                val currentUnreadMessages: Int? = messages?.count { message ->
                    val messagePosition = messageAdapter.items.indexOf(message)
                    messagePosition >= 0 && messagePosition < counterPosition
                }
                messageAdapter.removeAllItems(messages)
                currentUnreadMessages?.let {
                    if (it > 0) {
                        chat.numberOfUnreadMessages -= it
                        chatActivity.setNumberOfUnreadMessages(
                            chat.numberOfUnreadMessages,
                            false
                        )
                    }
                }
                messages?.let {
                    // Only when the chat's last message was among those deleted does the first
                    // remaining adapter item become the last message, or null if none remain.
                    if (it.any { message -> message.getId() == chatActivity.chat.lastMessage.getId() }) {
                        chat.lastMessage =
                            if (messageAdapter.isEmpty) null else messageAdapter.getItem(0)
                        BroadcastManager.sendLastMessage(context, chat.jid, chat.lastMessage)
                    }
                }
                contextMenuHandler.close()
            }
        }
    }

}
