/*
 * Forwards profile nickname broadcasts to the discover fragment so that the item for the given jid
 * can show the new nickname.
 */
package de.belvezo.messenger.discover.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.discover.DiscoverViewFragment

class UpdateNicknameReceiver(var discoverViewFragment: DiscoverViewFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.action == "de.belvezo.messenger.chat.profilenickname") {
            // A missing jid or nickname extra ends handling early, so updateNickname never
            // receives null.
            val jid = intent.getStringExtra("jid") ?: return
            val nickname = intent.getStringExtra("nickname") ?: return
            discoverViewFragment.updateNickname(jid, nickname)
        }
    }
}
