/*
 * Clears the message history of a chat, group or bot chat, and supplies the string resources that
 * a confirm, wait and result flow shows around that action. The inherited value holds the selected
 * Chat, and every text getter branches on its type, so CHAT, GROUP and BOT each get their own
 * title, confirmation, wait, success and failure strings. The work itself is done in clean, which
 * takes a CleanChat carrying the chat and the delete-media choice and hands both to the manager
 * that matches the chat's type.
 */
package de.belvezo.messenger.command

import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.manager.BotChatManager
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Type

class ClearChatCommand(context: Context) : CleanChatCommand(context) {
    /**
     * Clearing only makes sense when there is something to clear, so a chat with no last message,
     * or no chat at all, leaves the command disabled.
     */
    override fun isEnabled(): Boolean = value?.lastMessage != null

    /**
     * The jid is forced non-null only inside the typed branches, so a chat with a null type falls
     * into the empty branch and nothing is cleared, while a typed chat with a null jid throws
     * NullPointerException.
     */
    public override fun clean(context: Context, cleanChat: CleanChat) {
        val chat: Chat = cleanChat.chat
        val deleteMedia: Boolean = cleanChat.deleteMedia
        val chatId: String? = chat.jid
        when (chat.type) {
            Type.CHAT -> ChatManager.clear(context, chatId!!, deleteMedia)
            Type.GROUP -> GroupChatManager.clear(context, chatId!!, deleteMedia)
            Type.BOT -> BotChatManager.clear(context, chatId!!, deleteMedia)
            null -> {}
        }
    }

    override fun getTitle(): Int {
        val chat: Chat? = value
        if (chat != null) {
            when (chat.type) {
                Type.CHAT -> return R.string.clear_chat
                Type.GROUP -> return R.string.clear_group
                Type.BOT -> return R.string.clear_bot
                else -> {}
            }
        }
        // Reached when no chat is set or when its type matches none of the branches above, for
        // example a null type.
        throw IllegalArgumentException("Type is null")
    }

    override fun getConfirmMessage(): Int {
        val chat: Chat? = value
        if (chat != null) {
            when (chat.type) {
                Type.CHAT -> return R.string.confirm_clear_chat
                Type.GROUP -> return R.string.confirm_clear_group
                Type.BOT -> return R.string.confirm_clear_bot
                else -> {}
            }
        }
        throw IllegalArgumentException("Type is null.")
    }

    /**
     * The button label is the same for all three chat types, so no branching is needed here.
     */
    override fun getButtonText(): Int = R.string.clear

    override fun getWaitText(): Int {
        val chat: Chat? = value
        if (chat != null) {
            when (chat.type) {
                Type.CHAT -> return R.string.wait_clear_chat
                Type.GROUP -> return R.string.wait_clear_group
                Type.BOT -> return R.string.wait_clear_bot
                else -> {}
            }
        }
        throw IllegalArgumentException("Type is null.")
    }

    /**
     * Like the other text getters, this throws instead of returning a default, so it must only be
     * called after a chat with a type has been set on value.
     */
    override fun getSuccessText(): Int {
        val chat: Chat? = value
        if (chat != null) {
            when (chat.type) {
                Type.CHAT -> return R.string.success_clear_chat
                Type.GROUP -> return R.string.success_clear_group
                Type.BOT -> return R.string.success_clear_bot
                else -> {}
            }
        }
        throw IllegalArgumentException("Type is null.")
    }

    override fun getFailText(): Int {
        val chat: Chat? = value
        if (chat != null) {
            when (chat.type) {
                Type.CHAT -> return R.string.failure_clear_chat
                Type.GROUP -> return R.string.failure_clear_group
                Type.BOT -> return R.string.failure_clear_bot
                else -> {}
            }
        }
        throw IllegalArgumentException("Type is null.")
    }
}
