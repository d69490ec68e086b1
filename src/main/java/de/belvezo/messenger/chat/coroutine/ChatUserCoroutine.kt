/*
 * Brings chats in line with their user records on the server. Each chat's jid is turned into a
 * user name, all names are looked up in one findUsers call, and the returned users are matched
 * back to chats by userName. For each matched chat, the publicly and subscription flags are
 * updated on the Chat object and in ChatRepository, and each change is broadcast. For chats with
 * no stored contact, the chat name is replaced by the user's nickname. Any exception is logged and
 * ends the run.
 */
package de.belvezo.messenger.chat.coroutine

import android.content.Context
import de.belvezo.messenger.api.UserService
import de.belvezo.messenger.api.model.User
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.repository.ChatRepository
import de.belvezo.messenger.service.repository.ContactRepository
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.JidUtil
import timber.log.Timber

/**
 * Updates publicly, subscription and name of the chats from the users found on the server.
 */
class ChatUserCoroutine(private val context: Context, private val chats: List<Chat>) : Coroutine {
    private val userService: UserService = ServiceManager.getInstance().userService
    private val chatRepository: ChatRepository = ServiceManager.getInstance().chatRepository
    private val contactRepository: ContactRepository = ServiceManager.getInstance().contactRepository

    /**
     * Loads one chat by jid. An unknown jid gives an empty list, so run returns at once.
     */
    constructor(context: Context, jid: String) : this(
        context, ServiceManager.getInstance().chatRepository.get(jid)?.let { listOf(it) } ?: emptyList()) {
    }

    override suspend fun run() {
        if (chats.isEmpty()) return
        // Chats with a null jid, or whose jid yields no name, are dropped here and skipped again
        // in the loop below.
        val mobileNumbers = chats.mapNotNull { chat ->
            chat.jid?.let { jid ->
                JidUtil.createName(jid)
            }
        }
        if (mobileNumbers.isEmpty()) return

        try {
            val response = userService.findUsers(mobileNumbers).execute()
            if (!response.isSuccessful) {
                Timber.tag(TAG).e("Failed to find users: ${response.code()}")
                return
            }
            val users: List<User> = response.body() ?: return
            // If two users share a userName, associateBy keeps the last one.
            val byUserName = users.associateBy { it.userName }

            chats.forEach { chat ->
                val jid = chat.jid ?: return@forEach
                val mobileNumber = JidUtil.createName(jid) ?: return@forEach
                val user = byUserName[mobileNumber] ?: return@forEach

                // Only values that differ are written and broadcast, so a chat already in sync
                // causes no repository writes or broadcasts.
                if (chat.isPublicly != user.publicly) {
                    chat.isPublicly = user.publicly
                    chatRepository.setPublicly(jid, user.publicly)
                    BroadcastManager.sendUpdateChatPublicly(context, jid, user.publicly)
                }
                if (chat.isSubscription != user.subscription) {
                    chat.isSubscription = user.subscription
                    chatRepository.setSubscription(jid, user.subscription)
                    BroadcastManager.sendUpdateChatSubscription(context, jid, user.subscription)
                }
                // A chat backed by a stored contact keeps its name. Otherwise a null or empty
                // nickname, or one equal to the current name, also changes nothing.
                if (!contactRepository.exist(jid)) {
                    val nickname = user.nickname
                    if (!nickname.isNullOrEmpty() && chat.name != nickname) {
                        chatRepository.setName(jid, nickname)
                        BroadcastManager.sendUpdateChatName(context, jid, nickname)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in NicknamePubliclyCoroutine.")
        }
    }

    public override val id: String
        get() = super.id

    public override fun onCanceled() {
        super.onCanceled()
    }

    companion object {
        private val TAG = "ChatUserCoroutine"
    }
}
