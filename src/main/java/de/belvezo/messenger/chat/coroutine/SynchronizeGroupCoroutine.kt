/*
 * Runs a synchronization of one group chat, identified by its JID, through GroupChatManager as a
 * job of the app's Coroutine type.
 */
package de.belvezo.messenger.chat.coroutine

import android.content.Context
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.GroupChatManager
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

class SynchronizeGroupCoroutine(val context: Context, val groupJid: String) : Coroutine {
    override val id: String
        get() = super.id

    override fun onCanceled() {
        super.onCanceled()
    }

    override suspend fun run() {
        // Skips the sync when the job was cancelled before run reached this point.
        if (coroutineContext.isActive) {
            GroupChatManager.synchronize(context, groupJid)
        }
    }
}
