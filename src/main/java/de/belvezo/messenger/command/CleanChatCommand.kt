/*
 * Base for commands that wipe a chat's messages after the user confirms. Subclasses give the
 * dialog and progress texts as string resource ids and do the work in clean. execute opens a
 * confirm dialog with a media switch, and the user's choice travels in a CleanChat to a
 * CleanChatCoroutine, which calls clean.
 */
package de.belvezo.messenger.command

import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.util.DialogUtil

abstract class CleanChatCommand(context: Context) : AbstractCommand<Context, Chat>(context) {

    private val messageRepository = ServiceManager.getInstance().messageRepository

    private val albumService = ServiceManager.getInstance().albumService

    abstract fun getTitle(): Int

    abstract fun getConfirmMessage(): Int

    abstract fun getButtonText(): Int

    abstract fun getWaitText(): Int

    abstract fun getSuccessText(): Int

    abstract fun getFailText(): Int

    override fun execute() {
        value?.let { chat ->
            val jid = chat.jid
            val type = chat.type

            // The dialog opens only if the chat has no messages with a download URI, or the device
            // is connected. Example: a chat with one such message while offline shows nothing.
            if (!messageRepository.existDownloadURI(jid, type) || NetworkManager.checkConnected(
                    context
                )
            ) {
                DialogUtil.openConfirmSwitchDialog(
                    context,
                    getTitle(),
                    getConfirmMessage(),
                    getButtonText(),
                    R.string.delete_media,
                    albumService.exist(messageRepository.getMediaIds(jid, type)),
                    object : DialogUtil.CheckListener {
                        // The switch state becomes deleteMedia.
                        override fun execute(checked: Boolean) {
                            CoroutineManager.launch(
                                CleanChatCoroutine(
                                    CleanChat(chat, checked),
                                    this@CleanChatCommand,
                                    getWaitText(),
                                    getSuccessText(),
                                    getFailText()
                                )
                            )
                        }
                    })
            }

        }
    }

    /**
     * Called from CleanChatCoroutine with that coroutine's context.
     */
    abstract fun clean(context: Context, cleanChat: CleanChat)

}
