package de.belvezo.messenger.profile

import android.content.Context
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.coroutine.AbstractProfilePictureCoroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.service.domain.ProfilePicture
import timber.log.Timber

/**
 * A listener for changes on a contact profile picture.
 */
open class ContactPictureChangeListener(
    val context: Context,
    val profileImageFragment: ProfileImageFragment
) : ProfilePictureChangeListener {

    override fun setEditable(editable: Boolean) {
        profileImageFragment.setEditable(editable)
    }

    /**
     * Changes the contact profile picture.
     *
     * @param jid    The JID of the contact.
     * @param profilePicture The new profile picture.
     */
    override fun setProfilePicture(jid: String, profilePicture: ProfilePicture?) {
        // Upload / delete the new profile picture.
        CoroutineManager.launch(object : AbstractProfilePictureCoroutine(context, true) {
            override val id: String = jid

            override suspend fun progress(): Boolean {
                // A null picture means the contact picture is deleted, any other value is
                // uploaded. The manager's boolean becomes the coroutine result.
                return if (profilePicture == null) {
                    ProfilePictureManager.delete(context, jid)
                } else {
                    ProfilePictureManager.upload(context, jid, profilePicture)
                }
            }
        })
    }

    /**
     * Download / load the profile picture of a contact.
     *
     * @param jid The JID of the contact.
     */
    override fun downloadProfilePicture(jid: String) {
        CoroutineManager.launch(object : AbstractProfilePictureCoroutine(context, false) {
            private var profilePicture: ProfilePicture? = null
            override suspend fun progress(): Boolean {
                // Starts from the picture already shown, so an unchanged picture is displayed
                // again as it is.
                profilePicture = profileImageFragment.profilePicture
                // Any exception from the change check, the download or requireActivity (fragment
                // not attached) is logged and reported as false. Nothing is displayed then.
                return try {
                    // Has the profile picture changed?
                    if (true == ProfilePictureManager.hasChanged(context, jid)) {
                        // Download the new profile picture.
                        profilePicture = ProfilePictureManager.download(context, jid, true)
                    }

                    // Display the profile picture.
                    profileImageFragment.requireActivity().runOnUiThread {
                        // The fragment is only touched on the UI thread.
                        profileImageFragment.setProfilePicture(
                            profilePicture
                        )
                    }
                    true
                } catch (exception: Exception) {
                    Timber.tag(TAG).e(exception, "Failed to download profile picture, jid: %s.",
                        jid
                    )
                    false
                }
            }
        })
    }

    /**
     * Checks whether the device is connected and the edit button could be pressed.
     */
    override fun onPreExecuteEditButton(): Boolean {
        // Editing is offered only while the device is connected.
        return NetworkManager.checkConnected(context)
    }

    companion object {
        private val TAG = ContactPictureChangeListener::class.java.simpleName
    }
}
