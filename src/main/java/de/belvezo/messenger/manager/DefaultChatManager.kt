/*
 * Chat operations shared by type-specific managers: each writes its change through chatRepository
 * or MessageManager and then broadcasts it so screens can refresh.
 */
package de.belvezo.messenger.manager

import android.content.Context

import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.BroadcastManager

abstract class DefaultChatManager {
    private val chatRepository = ServiceManager.getInstance().chatRepository

    fun block(context: Context, jid: String, block: Boolean) {
        chatRepository.setBlocked(jid, block)
        BroadcastManager.sendBlockChat(context, jid, block)
    }

    /**
     * The type is passed unchanged to both the message deletion and the broadcast.
     */
    fun clear(context: Context, jid: String, type: Type, deleteMedia: Boolean) {
        MessageManager.deleteMessages(jid, type, deleteMedia)
        BroadcastManager.sendClearChat(context, jid, type)
    }
}
