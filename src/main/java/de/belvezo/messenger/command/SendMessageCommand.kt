/*
 * Resolves the Chat to write in, either from a contact or from the sender of a message, and opens
 * the chat screen for it. isEnabled rejects read-only chats, the own account's JID and blocked
 * JIDs. execute refreshes the chat state from ChatManager before opening the chat through
 * ActivityManager.
 */
package de.belvezo.messenger.command

import android.app.Activity
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.service.repository.ChatRepository
import de.belvezo.messenger.service.repository.ContactRepository
import de.belvezo.messenger.util.ActivityManager

class SendMessageCommand(activity: Activity) :
    AbstractCommand<Activity, Chat>(activity, null) {

    private val chatRepository: ChatRepository = ServiceManager.getInstance().chatRepository
    private val contactRepository: ContactRepository = ServiceManager.getInstance().contactRepository
    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository

    fun setValue(contact: Contact?, publicly: Boolean?) {
        // Both arguments are force-unwrapped, so a null contact or a null flag throws
        // NullPointerException.
        super.value = ChatManager.createChat(contact!!, publicly!!)
    }

    fun setValue(message: Message, publicly: Boolean) {
        val jid = message.from
        var chat = chatRepository.get(jid)

        // Without a stored chat, a new one is built from the known contact or from a newly created
        // unknown contact; publicly only affects this new chat and is ignored when a chat already
        // exists.
        if (chat == null) {
            val contact = contactRepository.get(jid) ?: contactRepository.createUnknownContact(jid)
            chat = ChatManager.createChat(contact, publicly)
        }

        super.value = chat
    }

    override fun isEnabled(): Boolean {
        value?.let {
            val jid = it.jid

            return !it.isReadOnly && jid != accountRepository.jid && !chatRepository.isBlocked(jid)
        }

        return false
    }

    override fun execute() {
        value?.let {
            val jid = it.jid
            it.state = ChatManager.getState(jid)

            ActivityManager.openChatActivity(context, it, false)
        }
    }
}
