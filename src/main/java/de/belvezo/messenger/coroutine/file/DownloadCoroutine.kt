/*
 * Downloads a message's media, and its thumbnail when that is given as a link, into newly created
 * local files, then records the result on the message and in the repository. run returns early for
 * messages already downloaded or lacking a URI, picks unique target files by MIME type, and passes
 * them to receiveFile. receiveFile saves an unsaved message, creates the empty files, then
 * requests the thumb download before the media download and registers each call so it can be
 * cancelled. Two inner listeners handle the transfer callbacks: one stores the local thumb URI,
 * the other stores the media URI and the final state and may save the file to the album. Every
 * failure path sets ERROR in memory and in the repository and broadcasts the updated message.
 */
package de.belvezo.messenger.coroutine.file

import android.content.Context

import de.belvezo.messenger.VoiceAppApplication
import de.belvezo.messenger.chat.SaveInAlbumPermissionManager
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.PathUtil
import de.belvezo.messenger.util.PermissionUtil
import de.belvezo.messenger.util.Settings

import java.io.File
import java.io.IOException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.isActive

import timber.log.Timber

internal class DownloadCoroutine(
        private val context: Context,
        private val message: Message,
        private val saveInAlbumPermissionManager: SaveInAlbumPermissionManager? = null) : TransferCoroutine(context) {

    /**
     * Starts as the id the message had on construction and is overwritten in receiveFile once the
     * message has been saved.
     */
    override var id = message.id.toString()

    private val fileSystemService = ServiceManager.getInstance().fileSystemService
    /**
     * Set in run when the message already carries ERROR, so isDownloadable then allows a retry
     * regardless of the auto-download setting.
     */
    private var repeat = false

    override suspend fun run() {
        // Nothing is fetched again; the state moves to DELIVERED only while the app is in the
        // foreground, otherwise the message is left as it is.
        if (message.isCompleteDownloaded) {
            if (VoiceAppApplication.getApplication(context).isForeground) {
                messageRepository.updateState(message.id, Message.State.DELIVERED)
                message.state = Message.State.DELIVERED
                BroadcastManager.sendUpdateMessage(context, message)
            }

            return
        }

        repeat = Message.State.contains(message.state, Message.State.ERROR)

        val thumbFileName: String?
        var targetThumbFile: File? = null

        // A thumb link only supplies a name for a new local file, while a local thumb path is
        // reused directly as the target.
        if (message.hasThumb()) {
            if (message.isThumbDownloadLink) {
                thumbFileName = PathUtil.getFileName(message.thumb!!)
            } else {
                targetThumbFile = File(message.thumb)
                thumbFileName = targetThumbFile.name
            }
        } else {
            thumbFileName = null
        }

        // Logs and returns without changing the message state.
        if (message.uri == null) {
            Timber.tag(TAG)
                    .e("Media URI is null, message: %s.", message)
            return
        }

        val targetFileName: String = if (message.isMediaDownloadLink) {
            PathUtil.getFileName(message.uri!!)
        } else {
            File(message.uri).name
        }

        val mimeType = message.mimeType

        val targetFile: File

        if (MimeType.isGif(mimeType)) {
            val thumbFile: File = targetThumbFile
                    ?: fileSystemService.createUniqueGifThumbFile(thumbFileName)
            targetFile = fileSystemService.createUniqueGifFile(targetFileName)

            receiveFile(message, thumbFile, targetFile)
        } else if (MimeType.isImage(mimeType)) {
            val thumbFile: File = targetThumbFile
                    ?: fileSystemService.createUniqueImageThumbFile(thumbFileName)
            targetFile = fileSystemService.createUniqueImageFile(targetFileName)

            receiveFile(message, thumbFile, targetFile)
        } else if (MimeType.isAudio(mimeType)) {
            targetFile = fileSystemService.createUniqueAudioFile(targetFileName)

            receiveFile(message, null, targetFile)
        } else if (MimeType.isVideo(mimeType)) {
            // Video thumbs are optional and stay null when the message has none, while audio and
            // document downloads never get a thumb file.
            val thumbFile: File? = targetThumbFile
                    ?: if (thumbFileName == null) {
                        null
                    } else {
                        fileSystemService.createUniqueVideoThumbFile(thumbFileName)
                    }
            targetFile = fileSystemService.createUniqueVideoFile(targetFileName)

            receiveFile(message, thumbFile, targetFile)
        } else {
            targetFile = fileSystemService.createUniqueDocumentFile(targetFileName)

            receiveFile(message, null, targetFile)
        }
    }

    private suspend fun receiveFile(message: Message, thumbTargetFile: File?, targetFile: File) {
        var id = message.id

        // An id of -1 marks a message not yet stored; saving it first makes later repository
        // updates hit the stored row.
        if (id == -1L) {
            id = messageRepository.save(message)
            message.id = id
        }

        // Keeps the transfer id in step with the saved message id.
        this.id = id.toString()

        // Both files are created before any download starts, and an IOException ends the transfer
        // as ERROR.
        try {
            fileSystemService.touch(thumbTargetFile)
            fileSystemService.touch(targetFile)
        } catch (e: IOException) {
            Timber.tag(TAG)
                    .e(e, "Failed to create empty file.")

            message.state = Message.State.ERROR
            messageRepository.updateState(id, Message.State.ERROR)
            BroadcastManager.sendUpdateMessage(context, message)
            return
        }

        // Progress is reset to 0 only while the app is not in the background.
        if (message.isThumbDownloadLink && thumbTargetFile != null) {
            if (!isBackground) {
                updateProgress(0, message)
            }

            val link = message.thumb!!

            MessageManager.downloadFile(link, thumbTargetFile, ThumbDownloadListener(thumbTargetFile)) { call -> setCancelableListener(CancelableTransferRequest(call)) }
        }

        // When the media is not a link there is nothing more to fetch, and the state is left
        // unchanged.
        if (!message.isMediaDownloadLink) {
            return
        }

        // A cancelled coroutine does not start the media request and marks the message ERROR
        // instead.
        if (!coroutineContext.isActive) {
            message.state = Message.State.ERROR
            messageRepository.updateState(id, Message.State.ERROR)
            BroadcastManager.sendUpdateMessage(context, message)
            return
        }

        if (!isDownloadable(message.state)) {
            message.state = Message.State.ERROR
            messageRepository.updateState(id, Message.State.ERROR)
            BroadcastManager.sendUpdateMessage(context, message)
            return
        }

        if (message.isMediaDownloadLink) {
            if (!isBackground) {
                updateProgress(0, message)
            }

            val link = message.uri!!

            MessageManager.downloadFile(link, targetFile, FileDownloadListener(targetFile)) { call -> setCancelableListener(CancelableTransferRequest(call)) }
        }
    }

    /**
     * Example: with repeat false and auto-download off, this returns false and receiveFile marks
     * the message ERROR.
     */
    private fun isDownloadable(state: Message.State): Boolean {
        if (repeat) return true
        val isAutoDownload = Settings.getAutoDownload(context)
        val isError = Message.State.isError(state)

        return isAutoDownload && !isError
    }

    /**
     * Read on each access, so every callback sees the app's current background state.
     */
    private val isBackground: Boolean
        get() = VoiceAppApplication.getApplication(context).isBackground

    private inner class ThumbDownloadListener(private val thumbTargetFile: File) : FileTransferListener {
        override fun complete() {
            // Replaces the remote thumb link with the local file URI, both in memory and in the
            // repository.
            message.thumb = thumbTargetFile.toURI()
            messageRepository.updateThumb(message.id, message.thumb)

            BroadcastManager.sendUpdateMessage(context, message)
        }

        override fun error(t: Throwable) {
            Timber.tag(TAG)
                    .e(t, "Failed to download thumb file: %s, from: %s.", message.thumb, message.from)

            message.state = Message.State.ERROR
            messageRepository.updateState(message.id, Message.State.ERROR)

            // Removes a partly written thumb file.
            if (thumbTargetFile.exists()) {
                thumbTargetFile.delete()
            }

            BroadcastManager.sendUpdateMessage(context, message)
        }

        /**
         * When the media download follows, thumb progress fills only the first half, so a value of
         * 80 is shown as 40.
         */
        override fun progress(value: Int) {
            var mValue = value

            if (message.isMediaDownloadLink) {
                mValue /= 2
            }

            if (!isBackground) {
                updateProgress(mValue, message)
            }
        }
    }

    private inner class FileDownloadListener(private val targetFile: File) : FileTransferListener {

        override fun complete() {
            // A download that finishes in the background leaves the message UNREAD; in the
            // foreground it becomes DELIVERED.
            val state = if (isBackground) {
                Message.State.UNREAD
            } else {
                Message.State.DELIVERED
            }

            message.state = state
            message.uri = targetFile.toURI()

            messageRepository.updateState(message.id, state)
            messageRepository.updateURI(message.id, targetFile.toURI())

            val mimeType = message.mimeType
            // Evaluated as (image and not GIF) or video, so GIFs, audio and documents are never
            // saved to the album.
            if (MimeType.isImage(mimeType) && !MimeType.isGif(mimeType) || MimeType.isVideo(mimeType)) {
                saveInAlbum()
            }

            BroadcastManager.sendUpdateMessage(context, message)
        }

        private fun saveInAlbum() {
            // If permission is missing, the message is queued on the manager for later; without a
            // manager it is not saved.
            if (PermissionUtil.checkExternalStoragePermission(context, saveInAlbumPermissionManager?.permissionLauncher)) {
                MessageManager.saveInAlbum(context, message)
            } else {
                saveInAlbumPermissionManager?.addPendingMessage(message)
            }
        }

        override fun error(t: Throwable) {
            Timber.tag(TAG)
                    .e(t, "Failed to download file: %s, from: %s.", message.uri, message.from)

            message.state = Message.State.ERROR
            messageRepository.updateState(message.id, Message.State.ERROR)
            BroadcastManager.sendUpdateMessage(context, message)

            // Removes a partly written media file after the error has been broadcast.
            if (targetFile.exists()) {
                targetFile.delete()
            }
        }

        /**
         * With a thumb, media progress is mapped onto 50 to 100, so a value of 40 becomes 70; this
         * also applies when the thumb was already local.
         */
        override fun progress(value: Int) {
            var mValue = value

            if (message.hasThumb()) {
                mValue = value / 2 + 50
            }

            if (!isBackground) {
                updateProgress(mValue, message)
            }
        }
    }

    companion object {
        private const val TAG = "DownloadCoroutine"
    }

}
