/*
 * Opens the full-screen photo viewer for the profile picture held by a ProfilePictureImageView.
 * execute resolves a picture on the IO dispatcher, first using the view's model if it is
 * downloaded or carries picture data, then a stored picture for the view's jid, then a download
 * run behind a progress dialog. Back on the main thread, it opens the viewer with a shared-element
 * transition from the image view.
 */
package de.belvezo.messenger.command

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.net.Uri
import android.widget.ImageView
import android.widget.Toast
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.ProgressDialogCoroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.media.photo.ImageStyle
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.util.ActivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Execute with ProfilePictureImageView
 */
class ShowProfilePictureCommand(activity: Activity, profilePictureImageView: ProfilePictureImageView?) :
    AbstractCommand<Activity, ProfilePictureImageView?>(activity, profilePictureImageView) {

    private val fileSystemService: FileSystemService = ServiceManager.getInstance().fileSystemService

    override fun execute() {
        val model = value?.profilePicture
        // A null view, or a view without a profile picture, ends with a toast and starts no
        // coroutine.
        if (model == null) {
            Toast.makeText(context, R.string.no_profile_picture, Toast.LENGTH_LONG)
                .show()
            return
        }
        val activity = context
        // The coroutine runs on Main so the viewer is started from the UI thread, while lookup and
        // download stay on IO.
        CoroutineScope(Dispatchers.Main).launch {
            val profilePictureModel = withContext(Dispatchers.IO) {
                if (model.isDownloaded || model.hasPictureData()) {
                    return@withContext model
                }
                // Without a jid nothing can be looked up, so the result is null and nothing is
                // shown.
                val jid = value?.jid ?: return@withContext null
                var profilePicture = fileSystemService.getProfilePictureByJid(jid)
                if (profilePicture != null && profilePicture.isDownloaded) {
                    return@withContext profilePicture
                }
                val downloadProfilePictureCoroutine = DownloadProfilePictureCoroutine(context, jid)
                // launchAndWait suspends this IO block until the progress-dialog download
                // finishes.
                CoroutineManager.launchAndWait(downloadProfilePictureCoroutine)
                profilePicture = downloadProfilePictureCoroutine.downloadedProfilePicture
                ProfilePictureManager.download(context, jid, false)
            }
            val imageStyle = value?.imageStyle
            val imageView = value?.imageView
            // Style and image view are read again after the IO work; if either is missing, or no
            // picture was resolved, the viewer is not opened.
            if (imageStyle == null || imageView == null || profilePictureModel == null) {
                return@launch
            }
            showProfilePicture(activity, profilePictureModel, imageStyle, imageView)
        }
    }

    private fun showProfilePicture(
        activity: Activity,
        model: ProfilePicture,
        imageStyle: ImageStyle,
        imageView: ImageView
    ) {
        // "sharedImage" is the transition name linking the tapped view to the viewer's image.
        val activityOptions = ActivityOptions.makeSceneTransitionAnimation(
            activity,
            imageView,
            "sharedImage"
        )
        // Picture data opens the viewer by image name and thumbnail, while a downloaded picture
        // opens it by URI; the two checks are independent.
        if (model.hasPictureData()) {
            val pictureData = model.pictureData
            ActivityManager.openPhotoViewActivity(
                activity,
                pictureData.imageName,
                pictureData.thumb,
                imageStyle,
                activityOptions
            )
        }
        if (model.isDownloaded) {
            val uri = Uri.parse(model.uri.toString())
            ActivityManager.openPhotoViewActivity(activity, uri, imageStyle, activityOptions)
        }
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Runs the download behind a progress dialog that uses download_profile_picture as its message
     * and download_fail as its failure message; progress stores the result and always returns
     * true.
     */
    inner class DownloadProfilePictureCoroutine(context: Context, private val jid: String) : ProgressDialogCoroutine(
        context,
        R.string.download_profile_picture,
        -1,
        R.string.download_fail
    ) {
        var downloadedProfilePicture: ProfilePicture? = null

        override suspend fun progress(): Boolean {
            downloadedProfilePicture = ProfilePictureManager.download(context, jid, false)
            return true
        }
    }
}
