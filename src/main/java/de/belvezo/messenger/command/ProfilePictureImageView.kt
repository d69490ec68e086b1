package de.belvezo.messenger.command

import android.widget.ImageView
import de.belvezo.messenger.media.photo.ImageStyle
import de.belvezo.messenger.service.domain.ProfilePicture

/**
 * Combines widget with jid and image style.
 *
 * @property jid of profile picture.
 * @property imageView widget where to display the profile picture.
 * @property imageStyle of the image view.
 */
class ProfilePictureImageView(
    val jid: String?,
    val profilePicture: ProfilePicture? = null,
    val imageStyle: ImageStyle = ImageStyle.DEFAULT,
    val imageView: ImageView
)
