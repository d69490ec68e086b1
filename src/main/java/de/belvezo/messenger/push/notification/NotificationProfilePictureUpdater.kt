/*
 * Reacts to a profile-picture event by refreshing or removing a locally stored avatar.
 */
package de.belvezo.messenger.push.notification

import android.content.Context

import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.util.JidUtil

import timber.log.Timber

object NotificationProfilePictureUpdater {

    private val TAG = NotificationProfilePictureUpdater::class.java.simpleName

    fun update(
        context: Context,
        fromJid: String,
        groupJid: String?,
        thumb: String?,
        uri: String?,
    ) {
        Timber.tag(TAG).d("Process profile picture event: from=$fromJid, groupJid=$groupJid, thumb=$thumb, uri=$uri")
        // A group jid takes precedence, so a group avatar event updates the group's picture
        // instead of the sender's. Both are reduced to a bare jid.
        val avatarJid = if (groupJid != null) JidUtil.createBareJid(groupJid) else JidUtil.createBareJid(fromJid)
        // The presence of thumb alone decides between downloading the avatar and deleting the
        // local copy.
        if (thumb != null) {
            ProfilePictureManager.download(context, avatarJid, true)
        } else {
            ProfilePictureManager.deleteLocal(context, avatarJid)
        }
    }

}
