/*
 * Shared chat actions for manager objects: each one first changes stored state and then broadcasts
 * the change, either blocking or unblocking a chat or deleting its messages for a given chat type.
 */
package de.belvezo.messenger.xmpp.manager

import android.content.Context
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.service.repository.ChatRepository
import de.belvezo.messenger.util.BroadcastManager

abstract class DefaultChatManager : DefaultManager() {

    private val chatRepository: ChatRepository = ServiceManager.getInstance().chatRepository

    fun block(context: Context, jid: String, block: Boolean) {
        chatRepository.setBlocked(jid, block)

        BroadcastManager.sendBlockChat(context, jid, block)
    }

    /**
     * Keeps the chat entry itself and deletes only its messages.
     */
    fun clear(context: Context, jid: String, type: Type, deleteMedia: Boolean) {
        MessageManager.deleteMessages(jid, type, deleteMedia)

        BroadcastManager.sendClearChat(context, jid, type)
    }
}
