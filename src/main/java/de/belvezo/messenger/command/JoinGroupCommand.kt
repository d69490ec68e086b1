/*
 * Decides whether the current account may join a public group chat and, when run, joins it in the
 * background. The command's value is the Chat. isEnabled checks the chat type and whether the own
 * JID is already a participant. execute wraps the group JID in a JoinGroup and hands a
 * JoinGroupCoroutine to CoroutineManager, whose progress step calls GroupChatManager.join.
 */
package de.belvezo.messenger.command

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.coroutine.ProgressDialogCoroutine
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.service.repository.GroupChatRepository

class JoinGroupCommand : AbstractCommand<Context, Chat> {

    private val groupChatRepository = ServiceManager.getInstance().groupChatRepository
    private val accountRepository = ServiceManager.getInstance().accountRepository

    constructor(context: Context) : super(context)

    constructor(context: Context, chat: Chat) : this(context) {
        value = chat
    }

    override fun isEnabled(): Boolean {
        val chat = value

        if (chat == null) {
            return false
        } else if (chat.type == Type.GROUP && chat.isPublicly) {
            val members = groupChatRepository.getParticipantsJid(chat.jid)
            val ownMember = members.contains(accountRepository.jid)

            // A group already stored locally must also list at least one participant, so an
            // existing group with no participants stays disabled even though the own JID is absent
            // from its empty list.
            return if (groupChatRepository.exist(chat.jid)) {
                members.isNotEmpty() && !ownMember
            } else {
                !ownMember
            }
        }

        return false
    }

    override fun execute() {
        // Does nothing when no chat has been set.
        value?.let {
            val coroutine =
                JoinGroupCoroutine(context, JoinGroup(it.jid, groupChatRepository))
            CoroutineManager.launch(coroutine)
        }
    }

    class JoinGroupCoroutine(context: Context, private val joinGroup: JoinGroup) :
        ProgressDialogCoroutine(
            context,
            R.string.wait_join_group,
            R.string.success_join_group,
            R.string.failure_join_group
        ) {

        override suspend fun progress(): Boolean {
            return GroupChatManager.join(context, joinGroup.groupJid)
        }
    }

    data class JoinGroup(var groupJid: String, var groupChatRepository: GroupChatRepository)
}
