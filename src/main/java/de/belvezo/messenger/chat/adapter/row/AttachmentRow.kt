/*
 * Binds a chat message that carries media into a list row. Binding resets the progress, retry,
 * cancel and deleted-media views, shows the comment with clickable web links, and sets visibility
 * by message state. It also starts a download for UNREAD or READ messages. Click handlers get
 * their message from view tags: bind stores it under R.id.cancel and R.id.repeat, while
 * OpenMediaListener reads R.id.message, which this class never sets. Subclasses react through
 * openMedia, openImage and repeat, which are empty here.
 */
package de.belvezo.messenger.chat.adapter.row

import android.content.ActivityNotFoundException
import android.content.Context
import android.text.util.Linkify
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.util.LinkifyCompat

import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.vanniktech.emoji.EmojiTextView

import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.chat.SaveInAlbumPermissionManager
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.coroutine.file.DownloadCoroutine
import de.belvezo.messenger.coroutine.file.UploadCoroutine
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.mediapicker.MediaStore
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.MediaFileUtil
import de.belvezo.messenger.util.PermissionUtil
import de.belvezo.messenger.util.ToastUtil
import de.belvezo.messenger.util.UriUtil

import java.io.File

/**
 * saveInAlbumPermissionManager may stay null; it is handed unchanged to every DownloadCoroutine
 * this row launches.
 */
abstract class AttachmentRow(
    context: Context,
    itemView: View,
    messageAdapter: MessageAdapter,
    var saveInAlbumPermissionManager: SaveInAlbumPermissionManager? = null,
) : MessageRow(context, itemView, messageAdapter) {
    val actionContent: FrameLayout = itemView.findViewById(R.id.action_content)
    private val progressCard: FrameLayout = itemView.findViewById(R.id.progress_card)
    private val progressBar: CircularProgressBar = itemView.findViewById(R.id.progress_bar)
    private val repeatButton: ImageView = itemView.findViewById(R.id.repeat_button)
    private val cancelButton: View? = itemView.findViewById(R.id.cancel_button)
    val commentTextView: EmojiTextView? = itemView.findViewById(R.id.comment_text_view)
    val mediaDeletedHint: CardView = itemView.findViewById(R.id.media_deleted_hint)
    private val mediaDeleteTextView: TextView = mediaDeletedHint.findViewById(R.id.media_deleted_text_view)
    private val footerLayout: ConstraintLayout? = itemView.findViewById(R.id.footer_layout)
    /**
     * super.bind runs first so the base row is set up before the attachment views. The view resets
     * and tags below happen only when hasMedia() is true; the state handling after that runs for
     * every message.
     */
    override fun bind(message: Message) {
        super.bind(message)
        repeatButton.setOnClickListener(RepeatListener())
        cancelButton?.setOnClickListener(CancelTransferListener())
        commentTextView?.setOnLongClickListener(this)
        commentTextView?.setOnTouchListener(LinkTouchListener(this))
        if (message.hasMedia()) {
            progressCard.visibility = View.GONE
            progressBar.visibility = View.GONE
            progressBar.progress = 0f
            actionContent.visibility = View.GONE
            cancelButton?.visibility = View.GONE
            repeatButton.visibility = View.GONE
            mediaDeletedHint.visibility = View.GONE
            // Reset the footer to its default margin
            this.addMarginToFooterLayout()
            val mimeType = message.mimeType
            if (commentTextView != null) {
                val text = message.text
                if (text != null) {
                    // Audio messages keep the comment hidden even when text exists.
                    commentTextView.visibility = if (MimeType.isAudio(mimeType)) View.GONE else View.VISIBLE
                    commentTextView.text = text
                    // Turns web URLs into link spans; the LinkTouchListener attached above handles
                    // taps on them, and a long click still reaches this row.
                    LinkifyCompat.addLinks(commentTextView, Linkify.WEB_URLS)
                } else {
                    commentTextView.visibility = View.GONE
                    commentTextView.text = null
                }
            }
            // These tags are how CancelTransferListener and RepeatListener learn which message a
            // click belongs to.
            cancelButton?.setTag(R.id.cancel, message)
            repeatButton.setTag(R.id.repeat, message)
        }
        val state = message.state
        // Every bind of an UNREAD or READ message launches a DownloadCoroutine, so rebinding the
        // same row launches again.
        if (Message.State.contains(
                state,
                Message.State.UNREAD,
                Message.State.READ,
            )
        ) {
            CoroutineManager.launch(DownloadCoroutine(context, message, saveInAlbumPermissionManager))
        }
        when (state) {
            Message.State.PROGRESS -> {
                progressCard.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                cancelButton?.visibility = View.VISIBLE
            }

            Message.State.ERROR,
            Message.State.REJECTED,
            -> {
                // Only a REJECTED group message hides the retry controls; for example, an ERROR
                // group message or a REJECTED direct message still shows them.
                val visibility = if ((state == Message.State.REJECTED)
                    && message.isGroupMessage
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                actionContent.visibility = visibility
                repeatButton.visibility = visibility
            }

            else -> actionContent.visibility = View.GONE
        }
        // The retry icon is north for own messages and south for received ones, matching the
        // upload or download that RepeatListener starts.
        if (Message.State.contains(
                message.state,
                Message.State.ERROR,
                Message.State.REJECTED,
                Message.State.UNREAD,
            )
        ) {
            repeatButton.setImageResource(if (message.isFromMe) R.drawable.north else R.drawable.south)
        }
        if (Message.State.isProgress(message.state)) {
            val progress = message.progress
            // Progress 0 shows an indeterminate spinner; a value such as 40 shows a determinate
            // bar at 40.
            progressBar.indeterminateMode = progress == 0
            progressBar.progress = progress.toFloat()
        }
        this.handleDeletedMedia(message)
    }

    /**
     * Converts the dp value to pixels. Nothing happens when the footer is absent or its params are
     * not LinearLayout.LayoutParams.
     */
    private fun addMarginToFooterLayout(marginTop: Float = -10f) {
        if (footerLayout != null) {
            val layoutParams = footerLayout.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.topMargin = Environment.calculateDpToPixel(context, marginTop)
                footerLayout.setLayoutParams(layoutParams)
            }
        }
    }

    private fun handleDeletedMedia(message: Message) {
        // Only finished downloads that are not in PROGRESS are checked for deleted media.
        if (message.isCompleteDownloaded && message.state != Message.State.PROGRESS) {
            val mimeType = message.mimeType
            var mediaDeleted = false
            var fileName: String? = null
            val uri = message.uri
            // A file URI is checked directly on disk. Otherwise the media id is looked up in the
            // media store, which needs write-storage permission; without it, mediaDeleted stays
            // false and no hint shows.
            if (uri != null) {
                val mediaFile = File(uri)
                fileName = mediaFile.getName()
                mediaDeleted = !mediaFile.exists()
            } else {
                val mediaId = message.mediaId
                if (mediaId != null && PermissionUtil.hasWriteExternalStoragePermission(context)) {
                    // mimeType!! throws if a message has a media id but no MIME type.
                    fileName = MediaStore.getMediaName(context, mediaId, mimeType!!)
                    mediaDeleted = fileName == null
                }
            }
            if (mediaDeleted) {
                // The order of checks decides the text. GIF wins over video, and the voice-record
                // test uses the file name before the general audio test. Anything not matched
                // falls back to image_deleted.
                val deleteResource = if (MimeType.isGif(mimeType))
                    R.string.gif_deleted else if (MimeType.isVideo(mimeType))
                    R.string.video_deleted else if (MimeType.isVoiceAudioFile(fileName)) R.string.voice_record_deleted else if (MimeType.isAudio(mimeType))
                    R.string.audio_deleted else if (MimeType.isDocument(mimeType)) R.string.document_deleted else R.string.image_deleted
                mediaDeleteTextView.setText(context.getString(deleteResource))
                // A 4dp margin makes room for the deleted-media hint above the footer.
                this.addMarginToFooterLayout(4f)
                mediaDeletedHint.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Handles taps on media. While action mode is active, the tap is passed to the row's own
     * onClick instead of opening anything.
     */
    inner class OpenMediaListener(private val attachmentRow: AttachmentRow) : View.OnClickListener {
        override fun onClick(view: View) {
            val serializable = view.getTag(R.id.message)
            if (serializable is Message) {
                if (messageAdapter.actionModeHandler.isActive) {
                    attachmentRow.onClick(view)
                    return
                }
                val message = serializable
                if (message.hasMedia()) {
                    // The openMedia hook runs before any check, so a subclass sees every tap on a
                    // media message, even ones then stopped by a toast.
                    this@AttachmentRow.openMedia(message)
                    // Received media that is still downloading, or only has a download link,
                    // cannot be opened yet; the user is told so instead.
                    if (!message.isFromMe) {
                        if (message.state == Message.State.PROGRESS) {
                            ToastUtil.showShort(context, R.string.file_progress_download)
                            return
                        }
                        if (message.isMediaDownloadLink) {
                            ToastUtil.showShort(context, R.string.file_repeat_download)
                            return
                        }
                    }
                    val mimeType = message.mimeType
                    val uri = message.uri
                    val mediaId = message.mediaId
                    // Images skip the existence check. Any other missing file gets
                    // document_not_exist for documents and video_not_exist otherwise, audio
                    // included.
                    if (!MimeType.isImage(mimeType)) {
                        if (!MediaFileUtil.exist(context, uri, mediaId, mimeType!!)) {
                            val messageRes = if (MimeType.isDocument(mimeType)) R.string.document_not_exist else R.string.video_not_exist
                            ToastUtil.showShort(context, messageRes)
                            return
                        }
                    }
                    if (MimeType.isImage(mimeType)) {
                        openImage(message)
                    } else if (MimeType.isVideo(mimeType)) {
                        // If no playable URI can be built, the tap does nothing.
                        val videoUri = MediaFileUtil.getUri(context, uri, mediaId, mimeType!!)
                        if (videoUri != null) {
                            ActivityManager.openVideoPlayerActivity(context, videoUri)
                            return
                        }
                    } else {
                        // When no installed app handles the file type, the exception becomes a
                        // long toast instead of a crash.
                        try {
                            ActivityManager.openFileActivity(context, uri, mimeType)
                        } catch (e: ActivityNotFoundException) {
                            ToastUtil.showLong(context, R.string.failed_open_file)
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty hooks meant for subclasses to override.
     */
    open fun openMedia(message: Message) {}
    open fun openImage(message: Message) {}
    open fun repeat(message: Message) {}
    /**
     * Cancels the transfer whose coroutine key is the message id as a string.
     */
    private class CancelTransferListener : View.OnClickListener {
        override fun onClick(view: View) {
            val tag = view.getTag(R.id.cancel)
            if (tag is Message) {
                val id = tag.id.toString()
                CoroutineManager.cancel(id)
            }
        }
    }

    /**
     * Retries a failed or rejected transfer. Nothing happens without a network connection.
     */
    private inner class RepeatListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (!NetworkManager.checkConnected(context)) {
                return
            }
            val tag = view.getTag(R.id.repeat)
            if (tag is Message) {
                val message = tag
                // Remote http(s) URIs skip the local file check; a local source that no longer
                // exists ends with a toast.
                if (!UriUtil.isHttpOrHttps(message.uri)) {
                    val mimeType = message.mimeType
                    if (!MediaFileUtil.exist(context, message.uri, message.mediaId, mimeType!!)) {
                        ToastUtil.showShort(context, R.string.file_not_exist)
                        return
                    }
                }
                // The repeat hook runs before the new transfer starts. Own messages are uploaded
                // again, and received ones downloaded again.
                this@AttachmentRow.repeat(message)
                if (message.isFromMe) {
                    CoroutineManager.launch(UploadCoroutine(context, message))
                } else {
                    CoroutineManager.launch(DownloadCoroutine(context, message, saveInAlbumPermissionManager))
                }
            }
        }
    }
}
