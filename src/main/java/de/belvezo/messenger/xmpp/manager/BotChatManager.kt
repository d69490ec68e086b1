/*
 * Mirrors the bots returned by the bot service as BOT chats in the local chat repository and
 * broadcasts each change. synchronize fetches the bots for the account's phone number and passes
 * each one to the private saveIfNotExist. That method creates a missing chat, or updates the name,
 * description and created date of an existing one, and then refreshes the chat's profile picture.
 * The public saveIfNotExist fetches a single bot by jid, but only when no chat exists for it yet.
 * delete and clear remove a chat's messages, and delete also removes the chat itself.
 */
package de.belvezo.messenger.xmpp.manager

import android.content.Context
import de.belvezo.messenger.api.BotService
import de.belvezo.messenger.api.model.Bot
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.service.repository.ChatRepository
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.xmpp.util.JidUtil
import java.io.IOException

object BotChatManager : DefaultChatManager() {

    private val botService: BotService = ServiceManager.getInstance().botService
    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository
    private val chatRepository: ChatRepository = ServiceManager.getInstance().chatRepository

    /**
     * Blocks on the request through execute(), and throws if the account has no phone number. An
     * unsuccessful response is skipped silently, while IOException propagates to the caller.
     */
    @Throws(IOException::class)
    fun synchronize(context: Context) {
        val ownerNumber = accountRepository.phoneNumber
        
        val response = botService
            .findAllByOwner(ownerNumber!!).execute()
            
        if (response.isSuccessful) {
            val bots = response.body()
            
            bots?.forEach { saveIfNotExist(context, it) }
        }
    }

    /**
     * Returns the created or changed chat, or null when an existing chat already matches the bot.
     * All changed fields are saved in one repository update, and each of them then gets its own
     * broadcast.
     */
    private fun saveIfNotExist(context: Context, bot: Bot): Chat? {
        var chat: Chat? = null
        
        var chatUpdated = false
        val botJid = JidUtil.createJid(bot.id)
        val newChat = chatRepository[botJid]
        
        if (newChat != null) {
            val updateName = newChat.name != bot.subject
            
            if (updateName) {
                newChat.setName(bot.subject)
                
                chatUpdated = true
            }
            
            val updateDescription = newChat.descriptionText != bot.description
            
            if (updateDescription) {
                newChat.setDescriptionText(bot.description)
                
                chatUpdated = true
            }
            
            val updateCreatedDate = newChat.created != bot.created
            
            if (updateCreatedDate) {
                newChat.setCreated(bot.created)
                
                chatUpdated = true
            }
            
            // an unchanged existing chat yields null
            if (chatUpdated) {
                chatRepository.update(newChat)

                if (updateName) {
                    BroadcastManager.sendUpdateChatName(context, botJid, newChat.name)
                }

                if (updateDescription) {
                    BroadcastManager.sendUpdateChatDescription(context, botJid, newChat.descriptionText)
                }

                if (updateCreatedDate) {
                    BroadcastManager.sendUpdateChatCreatedDate(context, botJid, newChat.created)
                }
                
                chat = newChat
            }
        } else {
            chatRepository.save(botJid, bot.subject, bot.description, true, false, bot.created, Type.BOT)
            
            chat = chatRepository[botJid]
        }
        
        // Only new or changed chats have their profile picture downloaded again.
        if (chat != null) {
            chat.profilePicture = ProfilePictureManager.download(context, botJid!!, true)
        }
        
        // A new chat is announced with sendAddChat instead of the per-field broadcasts.
        if (newChat == null) {
            BroadcastManager.sendAddChat(context, chat)
        }
        
        return chat
    }

    /**
     * Returns null when the chat already exists or when the bot lookup fails.
     */
    fun saveIfNotExist(context: Context, botJid: String): Chat? =
        if (!chatRepository.exist(botJid)) {
            val bot = findBot(botJid)
            bot?.let { saveIfNotExist(context, it) }
        } else null

    private fun findBot(botJid: String): Bot? {
        val botId = JidUtil.createName(botJid)
        
        val response = botService.findById(botId).execute()
        
        return if (response.isSuccessful)
            response.body()
        else null
    }

    /**
     * Deletes the messages first, then the chat row and the local picture, and only then tells
     * listeners that the chat is gone.
     */
    fun delete(context: Context, jid: String, deleteMedia: Boolean) {
        MessageManager.deleteMessages(jid, Type.BOT, deleteMedia)
        chatRepository.delete(jid)
        ProfilePictureManager.deleteLocal(context, jid)
        BroadcastManager.sendRemoveChat(context, jid)
    }

    fun clear(context: Context, jid: String, deleteMedia: Boolean) {
        super.clear(context, jid, Type.BOT, deleteMedia)
    }
}
