/*
 * Forwards chat name change broadcasts to the discover fragment, passing it the jid and the new
 * chat name.
 */
package de.belvezo.messenger.discover.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.discover.DiscoverViewFragment

class UpdateChatNameReceiver(var discoverViewFragment: DiscoverViewFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.action == "de.belvezo.messenger.chat.name.update") {
            // Both extras are required; if either is missing, the broadcast is dropped without
            // touching the fragment.
            val jid = intent.getStringExtra("jid") ?: return
            val chatName = intent.getStringExtra("chatName") ?: return
            discoverViewFragment.updateChatName(jid, chatName)
        }
    }
}
