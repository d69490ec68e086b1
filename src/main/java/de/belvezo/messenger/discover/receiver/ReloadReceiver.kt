/*
 * Reloads the discover fragment whenever a connectivity broadcast reports the connection type
 * CONNECTED; every other type is ignored.
 */
package de.belvezo.messenger.discover.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.discover.DiscoverViewFragment

class ReloadReceiver(var discoverViewFragment: DiscoverViewFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.action == "de.belvezo.messenger.background.connection") {
            // The extra is cast without a null check, so every sender of this action must include
            // a ConnectionType.
            val connectionType =
                intent.getSerializableExtra("connectionType") as NetworkManager.ConnectionType

            if (connectionType == NetworkManager.ConnectionType.CONNECTED) {
                discoverViewFragment.reload()
            }
        }
    }
}
