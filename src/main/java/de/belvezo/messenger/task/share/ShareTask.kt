/*
 * Sends a batch of share requests in the background: text-only shares go straight out as messages,
 * while shares with a file are gathered and passed as one list to a FilesPrepareTask. For
 * one-to-one chats it first makes sure a chat entry exists, named after the stored contact.
 */
package de.belvezo.messenger.task.share

import android.content.Context
import de.belvezo.messenger.contact.model.ShareMessage
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.task.AbstractTask
import de.belvezo.messenger.task.TaskExecutor
import de.belvezo.messenger.task.file.FilesPrepareTask
import de.belvezo.messenger.task.file.PrepareFile
import de.belvezo.messenger.xmpp.manager.ChatManager
import de.belvezo.messenger.xmpp.manager.MessageManager

class ShareTask(context: Context) : AbstractTask<ShareMessage, Void, Void?>(context) {

    private val contactRepository = ServiceManager.getInstance().contactRepository

    override fun doInBackground(vararg params: ShareMessage): Void? {
        val fileTasks = mutableListOf<PrepareFile>()

        for (shareMessage in params) {

            val messageText = shareMessage.text
            val filePath = shareMessage.file
            val mimeType = shareMessage.mimeType
            val toJid = shareMessage.toJid
            val chatType = shareMessage.type

            // save chat if it does not exist already
            if (chatType == Type.CHAT) {
                // With no stored name for the jid, no chat is saved, but the share is still sent.
                val userName = contactRepository.getName(toJid)
                if (userName != null) {
                    ChatManager.saveIfNotExist(context, toJid, userName)
                }
            }

            // Text goes out directly only when there is no file; with both, it travels inside
            // PrepareFile instead, and a share with neither is skipped.
            if (messageText != null && filePath == null) {
                MessageManager.sendMessage(context, toJid, chatType, messageText)
            } else if (filePath != null) {
                val path = filePath.toURI().toURL()
                fileTasks.add(PrepareFile(toJid, chatType, mimeType, path, messageText, false, false))
            }
        }

        // All files go through a single FilesPrepareTask, started only if at least one share had a
        // file.
        if (fileTasks.isNotEmpty()) {
            TaskExecutor.getInstance().executeTask(FilesPrepareTask(context), fileTasks)
        }
        return null
    }
}
