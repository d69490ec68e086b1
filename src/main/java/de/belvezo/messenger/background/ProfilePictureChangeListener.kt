/*
 * Keeps locally stored profile pictures in step with incoming profile picture events for the
 * sender's jid.
 */
package de.belvezo.messenger.background

import android.content.Context
import de.belvezo.messenger.xmpp.extension.ProfilePictureEvent
import de.belvezo.messenger.xmpp.listener.ProfilePictureListener
import de.belvezo.messenger.xmpp.manager.ProfilePictureManager

class ProfilePictureChangeListener(
        private val context: Context
) : ProfilePictureListener {

    override fun receiveEvent(from: String, event: ProfilePictureEvent) {
        // A present thumb means the sender has a picture, so it is downloaded; a null thumb means
        // the local copy is deleted.
        if (event.thumb != null) {
            // download profile picture
            ProfilePictureManager.download(context, from, true)

        } else {
            // delete old profile picture
            ProfilePictureManager.deleteLocal(context, from)
        }
    }
}
