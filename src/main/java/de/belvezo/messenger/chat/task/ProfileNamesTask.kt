/*
 * Runs in the background for one group chat: it asks the repository for participants that still
 * lack a profile name and passes any such JIDs to GroupChatManager to load and save their names.
 */
package de.belvezo.messenger.chat.task

import android.content.Context
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.repository.GroupChatRepository
import de.belvezo.messenger.task.AbstractTask
import de.belvezo.messenger.xmpp.manager.GroupChatManager

class ProfileNamesTask(context: Context) : AbstractTask<Chat, Void, Void>(context) {
    private val groupChatRepository: GroupChatRepository = ServiceManager.getInstance().groupChatRepository

    override fun doInBackground(vararg params: Chat?): Void? {
        // A call with no chat or with more than one chat does nothing and returns null.
        if (params.size == 1) {
            val chat = params[0]

            if (chat != null) {
                val jids = groupChatRepository.findParticipantsWithoutProfileName(chat.jid)

                if (jids != null && jids.isNotEmpty()) {
                    GroupChatManager.loadAndSaveUnknownProfileNames(context, jids)
                }
            }
        }

        return null
    }
}
