/*
 * Looks up the last-connected text for one jid and shows it in the given TextView.
 */
package de.belvezo.messenger.chat.coroutine

import android.content.Context
import android.widget.TextView
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.xmpp.manager.ChatManager
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class LastConnectedCoroutine(
        private val context: Context,
        private val lastConnectedTextView: TextView,
        private val jid: String
) : Coroutine {

    override suspend fun run() {
        // Skips the lookup when the calling coroutine has already been cancelled.
        if (coroutineContext.isActive) {
            val lastConnectedText = ChatManager.lastConnected(context, jid)

            if (lastConnectedText != null) {
                // Views may only be changed on the main thread, so the write switches to
                // Dispatchers.Main; a null result leaves the old text in place.
                withContext(Dispatchers.Main) {
                    lastConnectedTextView.text = lastConnectedText
                }
            }
        }
    }
}
