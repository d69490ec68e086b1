/*
 * Listens for chat add, leave and publicity-change broadcasts and asks the discover fragment to
 * reload its group list whenever the change could affect what it shows.
 */
package de.belvezo.messenger.discover.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.discover.DiscoverViewFragment
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.util.JidUtil

class ReloadPublicGroupsReceiver(var discoverViewFragment: DiscoverViewFragment) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        when (intent.action) {
            "de.belvezo.messenger.chat.leave",
            "de.belvezo.messenger.chat.publicly.update",
            "de.belvezo.messenger.chat.add" -> {
                // A public chat in the extra is reason enough to reload; a non-public chat, or a
                // missing chat, falls through to the jid check below.
                val chat = intent.getSerializableExtra("chat") as? Chat
                if (chat != null && chat.isPublicly) {
                    discoverViewFragment.loadGroups()
                    return
                }

                val jid = intent.getStringExtra("jid")
                val publicly = intent.getBooleanExtra("publicly", false)

                if (jid == null) {
                    return
                }

                val item = JidUtil.createName(jid) ?: return
                // Reload only if the jid names a group already shown, or the broadcast marks it
                // public. For example, a leave for an unlisted group with no publicly extra, which
                // defaults to false, changes nothing.
                if (discoverViewFragment.getGroupItems().any { it is Item.Discover && it.id == item } || publicly) {
                    discoverViewFragment.loadGroups()
                }
            }
        }
    }
}
