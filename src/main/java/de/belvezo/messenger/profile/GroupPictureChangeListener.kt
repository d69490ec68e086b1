package de.belvezo.messenger.profile

import android.content.Context
import de.belvezo.messenger.chat.group.GroupInfoFragment
import de.belvezo.messenger.coroutine.AbstractProfilePictureCoroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.service.domain.ProfilePicture
import timber.log.Timber

/**
 * A listener for changes on a group profile picture.
 */
class GroupPictureChangeListener(
    context: Context,
    profileImageFragment: ProfileImageFragment
) : ContactPictureChangeListener(context, profileImageFragment) {

    /**
     * Changes the group profile picture.
     *
     * @param jid    The JID used as coroutine id. The picture is saved for the JID of the group info fragment.
     * @param profilePicture The new profile picture.
     */
    override fun setProfilePicture(jid: String, profilePicture: ProfilePicture?) {
        // Upload / delete the new profile picture.
        CoroutineManager.launch(object : AbstractProfilePictureCoroutine(context, true) {
            override val id: String = jid

            // The jid parameter only names the coroutine. The picture is stored under the group
            // info fragment's JID, which shadows it here.
            override suspend fun progress(): Boolean {
                // Determine the JID of the group.
                val groupInfoFragment: GroupInfoFragment =
                    profileImageFragment.getSubFragment<GroupInfoFragment>()
                // The cast sits outside the try, so the sub fragment must be a GroupInfoFragment
                // or the exception escapes progress.
                val jid: String? = groupInfoFragment.jid
                return try {
                    // Upload / delete the new profile picture.
                    if (profilePicture == null) {
                        // A missing group JID throws here. It is caught below, logged, and the
                        // result is false.
                        ProfilePictureManager.delete(context, jid!!)
                    } else {
                        ProfilePictureManager.upload(context, jid!!, profilePicture)
                    }
                } catch (exception: Exception) {
                    Timber.tag(TAG).e(exception, "Failed to save group profile picture.")
                    false
                }
            }
        })
    }

    companion object {
        private val TAG = GroupPictureChangeListener::class.java.simpleName
    }
}
