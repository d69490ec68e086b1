/*
 * Sets the voice chat screen's toolbar subtitle to the partner's last-online date, formatted with
 * the last_online_date string. It does nothing if the coroutine was canceled or the chat is
 * blocked. The lookup runs on the calling dispatcher and only the subtitle update moves to the
 * main thread.
 */
package de.belvezo.messenger.chat.coroutine

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.VoiceChatActivity
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.ChatManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

class LastOnlineDateCoroutine(private val voiceChatActivity: VoiceChatActivity) : Coroutine {
    override suspend fun run() {
        if (!coroutineContext.isActive) return

        // Blocked chats get no last-online subtitle, and ChatManager is not queried for them.
        if (voiceChatActivity.chat.isBlocked) return

        val lastOnline = ChatManager.lastOnline(voiceChatActivity, R.string.last_online_date, voiceChatActivity.getJid()!!)
        // A null result leaves whatever subtitle the toolbar already shows.
        lastOnline?.let { text ->
            withContext(Dispatchers.Main) {
                voiceChatActivity.setToolbarSubtitle(text)
            }
        }
    }

    public override val id: String
        get() = super.id

    public override fun onCanceled() {
        super.onCanceled()
    }
}
