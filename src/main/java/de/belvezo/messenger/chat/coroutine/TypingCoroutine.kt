/*
 * Sends a typing or stopped-typing notice for one JID through MessageManager, with isTyping
 * choosing which state is sent.
 */
package de.belvezo.messenger.chat.coroutine

import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.MessageManager

/**
 * coroutine to send typing information.
 */
class TypingCoroutine(private val jid: String, private val isTyping: Boolean) : Coroutine {
    override val id: String
        get() = super.id

    override fun onCanceled() {
        super.onCanceled()
    }

    override suspend fun run() {
        MessageManager.sendTyping(jid, isTyping)
    }
}
