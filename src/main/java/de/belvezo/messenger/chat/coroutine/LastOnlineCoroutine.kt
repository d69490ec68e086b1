/*
 * Shows a chat partner's last-online text in a TextView. It only runs when the last-online setting
 * is enabled and the coroutine is still active. The text comes from ChatManager.lastOnline with no
 * string resource given, and a null result leaves the view unchanged.
 */
package de.belvezo.messenger.chat.coroutine

import android.content.Context
import android.widget.TextView
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.util.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

class LastOnlineCoroutine(private val context: Context, private val lastOnlineTextView: TextView, private val jid: String) : Coroutine {
    override suspend fun run() {
        if (!Settings.isLastOnline(context)) return

        if (!coroutineContext.isActive) return
        val lastOnline = ChatManager.lastOnline(context, null, jid)
        lastOnline?.let { text ->
            withContext(Dispatchers.Main) {
                // Views may only be changed on the main thread, hence the switch before setting
                // the text.
                lastOnlineTextView.text = text
            }
        }
    }

    public override val id: String
        get() = super.id

    public override fun onCanceled() {
        super.onCanceled()
    }
}
