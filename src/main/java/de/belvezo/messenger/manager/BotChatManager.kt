/*
 * Keeps the local chat list in step with the bots held by botService. synchronize fetches every
 * bot owned by the stored phone number and passes each one to the private saveIfNotExist. For a
 * bot that already has a chat, that method copies over a differing name, description or creation
 * date and broadcasts each change. For a bot without a chat, it saves a new BOT chat and
 * broadcasts the addition. The public saveIfNotExist(botJid) fetches a single bot, but only when
 * no chat exists yet; delete and clear remove messages and notify listeners.
 */
package de.belvezo.messenger.manager

import android.content.Context

import de.belvezo.messenger.api.model.Bot
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.JidUtil

import java.io.IOException

object BotChatManager : DefaultChatManager() {
    private val botService = ServiceManager.getInstance().botService
    private val accountRepository = ServiceManager.getInstance().accountRepository
    private val chatRepository = ServiceManager.getInstance().chatRepository

    @Throws(IOException::class)
    fun synchronize(context: Context) {
        // The `!!` throws a NullPointerException when no phone number is stored, so synchronize
        // needs an account that is set up.
        val resource = accountRepository.phoneNumber
        // The blocking execute() is where network failures surface as IOException, which is why
        // synchronize declares it.
        val botsResponse = botService.findAllByOwner(resource!!).execute()
        // An unsuccessful response or an empty body is ignored, and chats of bots missing from the
        // list are never removed here.
        if (botsResponse.isSuccessful) {
            val bots = botsResponse.body()
            if (bots != null) {
                for (bot in bots) {
                    saveIfNotExist(context, bot)
                }
            }
        }
    }

    // Returns the chat only if it was created or changed, otherwise null.
    private fun saveIfNotExist(context: Context, bot: Bot): Chat? {
        // The same jid is the repository key and the target of every broadcast below.
        val recipient = JidUtil.createJid(bot.id)
        val chat = chatRepository[recipient]
        var savedChat: Chat? = null
        if (chat != null) {
            // Separate flags let one update call write all changes while each changed field gets
            // its own broadcast.
            var changed = false
            var nameChanged = false
            var descriptionChanged = false
            var createdChanged = false
            if (chat.name != bot.subject) {
                chat.name = bot.subject
                changed = true
                nameChanged = true
            }
            if (chat.descriptionText != bot.description) {
                chat.descriptionText = bot.description
                changed = true
                descriptionChanged = true
            }
            if (chat.created != bot.created) {
                chat.created = bot.created
                changed = true
                createdChanged = true
            }
            // Example: if only the description differs, there is one update and one description
            // broadcast, and savedChat is set. If nothing differs, savedChat stays null, so no
            // picture is downloaded.
            if (changed) {
                chatRepository.update(chat)
                if (nameChanged) {
                    BroadcastManager.sendUpdateChatName(context, recipient, chat.name)
                }
                if (descriptionChanged) {
                    BroadcastManager.sendUpdateChatDescription(context, recipient, chat.descriptionText)
                }
                if (createdChanged) {
                    BroadcastManager.sendUpdateChatCreatedDate(context, recipient, chat.created)
                }
                savedChat = chat
            }
        } else {
            chatRepository.save(
                recipient,
                bot.subject,
                bot.description,
                true,
                false,
                bot.created,
                Type.BOT
            )
            // The chat is read back so that savedChat is the stored object; if the read returns
            // null, the download below is skipped.
            savedChat = chatRepository[recipient]
        }
        if (savedChat != null) {
            // The profile picture is downloaded again whenever a chat is created or changed, even
            // if only its text fields differed.
            savedChat.profilePicture = ProfilePictureManager.download(context, recipient!!, true)
        }
        // The add broadcast goes out only for new chats, and it carries whatever the read-back
        // returned.
        if (chat == null) {
            BroadcastManager.sendAddChat(context, savedChat)
        }
        return savedChat
    }

    /**
     * Touches the network only when no chat exists for the jid; it returns null when the chat
     * already exists or the bot lookup fails.
     */
    fun saveIfNotExist(context: Context, botJid: String): Chat? {
        if (!chatRepository.exist(botJid)) {
            val bot = findBot(botJid)
            if (bot != null) {
                return saveIfNotExist(context, bot)
            }
        }
        return null
    }

    private fun findBot(bot: String): Bot? {
        botService.findById(JidUtil.createName(bot)).execute().let {
            // An unsuccessful response counts as "bot not found" rather than an error.
            return if (it.isSuccessful) {
                it.body()
            } else {
                null
            }
        }
    }

    /**
     * Messages and the chat row are removed before the broadcast, so listeners see the chat
     * already gone.
     */
    fun delete(context: Context, jid: String, deleteMedia: Boolean) {
        MessageManager.deleteMessages(jid, Type.BOT, deleteMedia)
        chatRepository.delete(jid)
        ProfilePictureManager.deleteLocal(context, jid)
        BroadcastManager.sendRemoveChat(context, jid)
    }

    fun clear(context: Context, jid: String, deleteMedia: Boolean) {
        // Unlike delete, this keeps the chat entry and its picture and removes only the messages.
        super.clear(context, jid, Type.BOT, deleteMedia)
    }
}
