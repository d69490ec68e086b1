package de.belvezo.messenger.chat.coroutine

import android.content.Context
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.service.ServiceManager
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

/**
 * coroutine to load the profile names of participants in group chats.
 * if the profile name is found, it is stored directly in the chat.
 */
class ProfileNamesCoroutine(val context: Context, val groupJid: String) : Coroutine {
    private val groupChatRepository = ServiceManager.getInstance().groupChatRepository

    override val id: String
        get() = super.id

    override fun onCanceled() {
        super.onCanceled()
    }

    override suspend fun run() {
        val participants = groupChatRepository.findParticipantsWithoutProfileName(groupJid)

        // The repository query runs first; if the coroutine was cancelled meanwhile, the names are
        // not loaded.
        if (coroutineContext.isActive) {
            // A null or empty participant list skips loading, so nothing is fetched or stored.
            if (participants != null && participants.isNotEmpty()) {
                GroupChatManager.loadAndSaveUnknownProfileNames(context, participants)
            }
        }
    }
}
