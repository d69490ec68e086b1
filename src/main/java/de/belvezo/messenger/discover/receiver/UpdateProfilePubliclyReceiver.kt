/*
 * Handles profile visibility broadcasts by reloading the user list and then updating the info
 * banner with the new publicly flag.
 */
package de.belvezo.messenger.discover.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.discover.DiscoverViewFragment

class UpdateProfilePubliclyReceiver(var discoverViewFragment: DiscoverViewFragment) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.action == "de.belvezo.messenger.chat.profilepublicly") {
            // With no extras or no publicly key the flag is false, so the banner is updated as if
            // the profile were not public.
            val publicly = intent.extras?.getBoolean("publicly") ?: false
            discoverViewFragment.reloadUsers()
            discoverViewFragment.updateInfoBanner(publicly)
        }
    }
}
