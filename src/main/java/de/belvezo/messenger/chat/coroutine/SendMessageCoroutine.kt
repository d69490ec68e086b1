package de.belvezo.messenger.chat.coroutine

import android.content.Context
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.service.domain.Chat
import java.util.UUID

/**
 * coroutine to send a message in chat.
 */
class SendMessageCoroutine(private val context: Context, private val chat: Chat, private val text: String) :
        Coroutine {

    override fun onCanceled() {
        super.onCanceled()
    }

    // A new random UUID for each instance, so two sends of the same text never share an id.
    override val id: String = UUID.randomUUID().toString()

    override suspend fun run() {
        MessageManager.sendMessage(context, chat.jid, chat.type, text)
    }
}
