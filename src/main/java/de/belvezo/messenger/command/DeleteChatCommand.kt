/*
 * Deletes a chat, group or bot chat outright, dispatching on the chat type just as the clear
 * command does but calling each manager's delete instead of clear. The chat can be given up front
 * through the secondary constructor or set later on value. The text getters map the same type to
 * delete-specific title, confirmation, wait, success and failure strings.
 */
package de.belvezo.messenger.command

import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.manager.BotChatManager
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Type

class DeleteChatCommand(context: Context) : CleanChatCommand(context) {
    /**
     * Builds the command with its chat already set, so isEnabled and the text getters can be used
     * right away.
     */
    constructor(context: Context, chat: Chat) : this(context) {
        this.value = chat
    }

    /**
     * Only groups are restricted: a group can be deleted only once it is blocked, and every other
     * type, as well as a missing chat, gives true. For example, a GROUP with isBlocked false gives
     * false, and a BOT gives true.
     */
    override fun isEnabled(): Boolean = if (value?.type === Type.GROUP) {
        value != null && value!!.isBlocked
    } else {
        true
    }

    public override fun clean(context: Context, cleanChat: CleanChat) {
        val chat: Chat = cleanChat.chat
        val deleteMedia: Boolean = cleanChat.deleteMedia
        val chatId: String? = chat.jid
        // As with clearing, a null type deletes nothing, and a typed chat without a jid throws
        // NullPointerException.
        when (chat.type) {
            Type.CHAT -> ChatManager.delete(context, chatId!!, deleteMedia)
            Type.GROUP -> GroupChatManager.delete(context, chatId!!, deleteMedia)
            Type.BOT -> BotChatManager.delete(context, chatId!!, deleteMedia)
            null -> {}
        }
    }

    override fun getTitle(): Int {
        when (value?.type) {
            Type.CHAT -> return R.string.delete_chat
            Type.GROUP -> return R.string.delete_group
            Type.BOT -> return R.string.delete_bot
            else -> {}
        }
        // value?.type folds a missing chat and a null type together, so both end here with the
        // exception.
        throw IllegalArgumentException("Type is null.")
    }

    override fun getConfirmMessage(): Int {
        when (value?.type) {
            Type.CHAT -> return R.string.confirm_delete_chat
            Type.GROUP -> return R.string.confirm_delete_group
            Type.BOT -> return R.string.confirm_delete_bot
            else -> {}
        }
        throw IllegalArgumentException("Type is null.")
    }

    override fun getButtonText(): Int = R.string.delete

    override fun getWaitText(): Int {
        when (value?.type) {
            Type.CHAT -> return R.string.wait_delete_chat
            Type.GROUP -> return R.string.wait_delete_group
            Type.BOT -> return R.string.wait_delete_bot
            else -> {}
        }
        throw IllegalArgumentException("Type is null.")
    }

    override fun getSuccessText(): Int {
        when (value?.type) {
            Type.CHAT -> return R.string.success_delete_chat
            Type.GROUP -> return R.string.success_delete_group
            Type.BOT -> return R.string.success_delete_bot
            else -> {}
        }
        throw IllegalArgumentException("Type is null.")
    }

    override fun getFailText(): Int {
        when (value?.type) {
            Type.CHAT -> return R.string.failure_delete_chat
            Type.GROUP -> return R.string.failure_delete_group
            Type.BOT -> return R.string.failure_delete_bot
            else -> {}
        }
        throw IllegalArgumentException("Type is null.")
    }
}
