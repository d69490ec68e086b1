/*
 * Shows a prompt that cannot be cancelled, with the account's nickname and profile thumbnail,
 * offering to change the nickname now or later. Both buttons close the dialog and record in
 * Settings that it was shown. The change button then opens the nickname editor through the
 * launcher passed in, starting from the nickname read during setup. The views are wired before the
 * AlertDialog exists; this works because the listeners read the dialog field only when tapped,
 * after show has assigned it.
 */
package de.belvezo.messenger.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.imageview.ShapeableImageView
import com.vanniktech.emoji.EmojiTextView

import de.belvezo.messenger.R
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.profile.NicknameEditResultLauncher
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.Settings

import timber.log.Timber

class NicknameDialog(
    private val activity: AppCompatActivity,
    private val nicknameEditResultLauncher: NicknameEditResultLauncher
) {

    private val accountRepository = ServiceManager.getInstance().accountRepository

    /**
     * Null until show runs, so calling dismiss before then does nothing.
     */
    private var dialog: AlertDialog? = null

    fun show() {
        val builder = AlertDialog.Builder(activity, R.style.AlertDialog)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_nickname, null)
        setupViews(dialogView)
        builder.setView(dialogView)
        // Back and outside taps cannot close it, so only the two buttons dismiss it and set the
        // shown flag.
        builder.setCancelable(false)
        dialog = builder.create()
        dialog?.show()
    }

    private fun setupViews(view: View) {
        val profileImageView = view.findViewById<ShapeableImageView>(R.id.profile_image_view)
        val nicknameTextView = view.findViewById<EmojiTextView>(R.id.nickname_text_view)
        val changeNicknameButton = view.findViewById<Button>(R.id.change_nickname_button)
        val laterButton = view.findViewById<Button>(R.id.later_button)

        val nickname = accountRepository.nickname
        nicknameTextView.text = nickname

        loadProfilePicture(profileImageView)

        changeNicknameButton.setOnClickListener {
            dialog?.dismiss()
            Settings.setNicknameDialogShown(activity, true)
            ActivityManager.openEditNicknameActivity(
                activity,
                nicknameEditResultLauncher.startForEditNicknameResult,
                nickname
            )
        }

        laterButton.setOnClickListener {
            dialog?.dismiss()
            Settings.setNicknameDialogShown(activity, true)
        }
    }

    private fun loadProfilePicture(imageView: ShapeableImageView) {
        // The default user drawable stays in three cases: no profile picture exists, it has
        // neither a thumbnail nor picture data, or decoding throws (that failure is only logged).
        imageView.setImageResource(R.drawable.user)

        ProfilePictureManager.get()?.let { profilePicture ->
            try {
                // A stored thumbnail is used first; otherwise the thumbnail taken from the full
                // picture data is shown.
                val thumbData = profilePicture.getThumb()
                if (thumbData != null) {
                    imageView.setImageBitmap(BitmapUtil.createBitmap(activity, thumbData))
                } else if (profilePicture.hasPictureData()) {
                    val pictureData = profilePicture.getPictureData()
                    imageView.setImageBitmap(BitmapUtil.createBitmap(pictureData.getThumb()))
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to load profile picture")
            }
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
