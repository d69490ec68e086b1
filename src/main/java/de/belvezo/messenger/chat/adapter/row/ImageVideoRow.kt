/*
 * Shows an image or video attachment as a square thumbnail bubble. bind resets the recycled views,
 * sizes the bubble, marks own messages as compressed or not, and calls loadImage. loadImage shapes
 * the corners and layers the preview drawable, the stored thumbnail and, for a fully downloaded
 * image, the full bitmap, each replacing the one before. For videos, bind also sets the play icon,
 * the duration footer and the action area according to transfer state. Taps go to
 * openMediaListener, and play reuses it by simulating a click; openImage opens the photo viewer
 * with a shared-element transition.
 */
package de.belvezo.messenger.chat.adapter.row

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import de.belvezo.messenger.R
import de.belvezo.messenger.chat.SaveInAlbumPermissionManager
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.command.PlayCallback
import de.belvezo.messenger.media.photo.ImageStyle
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.media.util.VideoUtil
import de.belvezo.messenger.service.AlbumService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.Message.State
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.MediaFileUtil
import de.belvezo.messenger.util.MessageStateUtil

class ImageVideoRow(
    context: Context,
    itemView: View,
    messageAdapter: MessageAdapter,
    saveInAlbumPermissionManager: SaveInAlbumPermissionManager? = null,
) : AttachmentRow(context, itemView, messageAdapter, saveInAlbumPermissionManager), PlayCallback {

    private val imageView: ShapeableImageView = itemView.findViewById(R.id.image_view)
    private val playImageView: ImageView? = itemView.findViewById(R.id.play_image_view)
    private val videoMetadataFooter: CardView? = itemView.findViewById(R.id.video_metadata_footer)
    private val durationTextView: TextView = itemView.findViewById(R.id.duration_text_view)
    private val uncompressedImageView: ImageView = itemView.findViewById(R.id.uncompressed)
    private val openMediaListener = OpenMediaListener(this)
    private val albumService: AlbumService = ServiceManager.getInstance().albumService

    override fun bind(message: Message) {
        super.bind(message)

        // Listeners and the placeholder are reset on each bind because the row may have shown
        // another message before.
        imageView.setOnClickListener(openMediaListener)
        imageView.setOnLongClickListener(this)
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumb_preview))
        playImageView?.visibility = View.GONE
        videoMetadataFooter?.visibility = View.GONE

        val mimeType = message.mimeType
        val isImage = MimeType.isImage(mimeType)
        val isVideo = MimeType.isVideo(mimeType)

        if (isImage || isVideo) {
            // The same square size sets the image's width and height and the bubble's width.
            val imageSizePixels = Environment.calculateSize(context, 85)
            imageView.layoutParams.height = imageSizePixels
            imageView.layoutParams.width = imageSizePixels
            bubbleCard.layoutParams.width = imageSizePixels

            val isFromMe = message.isFromMe
            // The compression marker appears only on own messages, and its icon follows
            // message.isUncompressed.
            if (isFromMe) {
                uncompressedImageView.visibility = View.VISIBLE
                uncompressedImageView.setImageResource(
                    if (message.isUncompressed)
                        R.drawable.ic_package_variant_white_18dp
                    else R.drawable.ic_package_variant_closed_white_18dp
                )
            } else {
                uncompressedImageView.visibility = View.GONE
            }

            val white = ContextCompat.getColor(context, R.color.white)
            timestampView.setTextColor(white)

            loadImage(message)
        }

        if (isVideo) {
            val isTransferComplete = MessageStateUtil.isTransferComplete(message)
            val hasError = State.contains(message.state, State.ERROR)
            // The action area shows once the transfer is complete or on error; the play icon needs
            // a complete transfer.
            actionContent.setVisibility(if (isTransferComplete || hasError) View.VISIBLE else View.GONE)
            playImageView?.visibility = if (isTransferComplete) View.VISIBLE else View.GONE
            // The footer is shown exactly when the media-deleted hint is not visible.
            videoMetadataFooter?.visibility =
                if (mediaDeletedHint.visibility != View.VISIBLE) View.VISIBLE else View.GONE

            // Duration is read only from a resolvable, supported video that is not a download
            // link; every other case shows a dash.
            val uri = MediaFileUtil.getUri(context, message.uri, message.mediaId, message.mimeType)
            if (uri != null) {
                if (VideoUtil.isSupported(context, uri) && !message.isMediaDownloadLink) {
                    durationTextView.text = VideoUtil.getFormattedPlayingTime(context, uri)
                } else {
                    durationTextView.text = "-"
                }
            } else {
                durationTextView.text = "-"
            }
        }

        stateImageView.setColorFilter(ContextCompat.getColor(context, R.color.white))
    }

    override fun play(message: Message) {
        // Playing behaves exactly like tapping the image.
        openMediaListener.onClick(imageView)
    }

    override fun openImage(message: Message) {
        super.openImage(message)

        // The viewer is opened only when the row's context is an Activity, which the scene
        // transition needs; otherwise only the base class behaviour runs.
        val activity = context as? Activity

        if (activity != null) {
            // A message with text gets top-rounded corners in the viewer, and other messages get
            // all corners rounded.
            val imageStyle = if (message.hasText()) ImageStyle.ROUNDED_TOP_CORNERS else ImageStyle.ROUNDED_CORNERS
            val options = ActivityOptions.makeSceneTransitionAnimation(activity, imageView, "sharedImage")

            // The local file is preferred when it exists; otherwise the thumbnail, turned into a
            // string and parsed, is handed to the viewer, and a null thumbnail gives a null uri.
            val uri: Uri? = when {
                MediaFileUtil.exist(context, message.uri, message.mediaId, message.mimeType) ->
                    MediaFileUtil.getUri(context, message.uri, message.mediaId, message.mimeType)
                else -> message.thumb?.toString()?.let { Uri.parse(it) }
            }

            ActivityManager.openPhotoViewActivity(context, uri, imageStyle, options)
        }
    }

    private fun loadImage(message: Message) {
        val mimeType = message.mimeType
        val isImage = MimeType.isImage(mimeType)
        val isVideo = MimeType.isVideo(mimeType)

        if (!isImage && !isVideo) {
            return
        }

        val builder = imageView.shapeAppearanceModel.toBuilder()
        val dimension = context.resources.getDimension(R.dimen.corner_radius)

        if (message.text != null) {
            // text is shown below the image, so only the top corners are rounded
            builder
                .setTopLeftCornerSize(dimension)
                .setTopRightCornerSize(dimension)
                .setBottomLeftCornerSize(0F)
                .setBottomRightCornerSize(0F)
        } else {
            builder
                .setTopLeftCornerSize(dimension)
                .setTopRightCornerSize(dimension)
                .setBottomLeftCornerSize(dimension)
                .setBottomRightCornerSize(dimension)
        }

        imageView.shapeAppearanceModel = builder.build()

        // The stored thumbnail replaces the placeholder when it decodes; a failed decode keeps the
        // placeholder.
        if (message.hasThumb() && !message.isThumbDownloadLink) {
            val bitmap = BitmapUtil.createBitmap(context, message.thumb)
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap)
            }
        }

        val uri = message.uri
        val mediaId = message.mediaId

        // Only a complete download of an image gets the full bitmap; videos stop at their
        // thumbnail.
        if (message.isCompleteDownloaded) {
            if (MediaFileUtil.exist(context, uri, mediaId, mimeType) && isImage) {
                var bitmap: Bitmap?
                if (uri != null) {
                    // The first try uses the message's own uri, rotated by BitmapUtil. On success
                    // the tag is set before the early return, so every path past the type check
                    // tags the view.
                    bitmap = BitmapUtil.getRotatedBitmap(context, uri)

                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap)
                        imageView.setTag(R.id.message, message)
                        return
                    }
                }

                // The second try, when the uri is missing or failed, uses the album entry looked
                // up by mediaId.
                mediaId?.let {
                    val photoUri = albumService.getUri(it.toLong(), mimeType)

                    bitmap = BitmapUtil.getRotatedBitmap(context, photoUri)
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap)
                    }
                }
            }
        }
        // The bound message is stored as a view tag under R.id.message.
        imageView.setTag(R.id.message, message)
    }
}
