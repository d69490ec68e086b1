/*
 * Delivers a batch of shared items to their recipients. Chat recipients get a chat entry first if
 * the contact has a name. Text-only items are sent at once, and items with a URI are gathered and
 * handed over together after the loop.
 */
package de.belvezo.messenger.coroutine.share

import android.content.Context

import de.belvezo.messenger.contact.model.ShareMessage
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.coroutine.file.FilesPrepareCoroutine
import de.belvezo.messenger.coroutine.file.PrepareFile
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Type

import java.net.URL

class ShareCoroutine(
    private val context: Context,
    private val shareMessages: List<ShareMessage>
) : Coroutine {

    private val contactRepository = ServiceManager.getInstance().contactRepository

    override suspend fun run() {
        val prepareFiles = mutableListOf<PrepareFile>()
        for (sm in shareMessages) {
            val text = sm.text
            val uri = sm.uri
            val mimeType = sm.mimeType
            val toJid = sm.toJid
            val type = sm.type
            if (type == Type.CHAT) {
                val jid = toJid
                // A chat is created only when the repository can name the contact; a null jid or
                // an unnamed contact leaves the chats as they are.
                val name: String? = jid?.let { contactRepository.getName(it) }
                if (name != null) {
                    ChatManager.saveIfNotExist(context, toJid, name, false)
                }
            }
            // An item with both text and a URI takes the file branch, keeping its text in the
            // PrepareFile. An item with neither sends nothing.
            if (text != null && uri == null) {
                if (toJid != null && type != null) {
                    MessageManager.sendMessage(context, toJid, type, text)
                }
            } else if (uri != null && toJid != null && type != null) {
                prepareFiles.add(PrepareFile(toJid, type, mimeType, URL(uri.toString()), text, false, false))
            }
        }
        // All files share one launched coroutine, and it starts only when some item had a URI, a
        // recipient and a type.
        if (prepareFiles.isNotEmpty()) {
            CoroutineManager.launch(FilesPrepareCoroutine(context, prepareFiles))
        }
    }
}
