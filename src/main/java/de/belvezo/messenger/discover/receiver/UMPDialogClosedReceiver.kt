/*
 * Reloads the whole discover fragment once a broadcast with the ump dialog closed action arrives;
 * any other action and a null intent are ignored.
 */
package de.belvezo.messenger.discover.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.discover.DiscoverViewFragment

class UMPDialogClosedReceiver(var discoverViewFragment: DiscoverViewFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.action == "de.belvezo.messenger.ump.dialog.closed") {
            discoverViewFragment.reload()
        }
    }
}
