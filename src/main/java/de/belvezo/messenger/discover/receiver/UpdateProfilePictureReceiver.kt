/*
 * Passes profile picture broadcasts to the discover fragment, keyed by jid, with the picture taken
 * from the intent extras.
 */
package de.belvezo.messenger.discover.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.discover.DiscoverViewFragment
import de.belvezo.messenger.service.domain.ProfilePicture

class UpdateProfilePictureReceiver(var discoverViewFragment: DiscoverViewFragment) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.action == "de.belvezo.messenger.chat.profilepicture") {
            val jid = intent.extras?.getString("jid") ?: return
            val profilePictureExtra =
                intent.extras?.getSerializable("profilePicture")
            // The jid is required but the picture is not: an absent extra, or one of another type,
            // becomes null and is still forwarded, so updateProfilePicture has to handle null.
            val profilePicture =
                if (profilePictureExtra is ProfilePicture) profilePictureExtra else null

            discoverViewFragment.updateProfilePicture(jid, profilePicture)
        }
    }
}
