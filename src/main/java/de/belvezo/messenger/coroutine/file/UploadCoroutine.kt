/*
 * Uploads the attachment of one message. A message that already has a media id is sent at once.
 * Otherwise the source may first be compressed into a cache file, then copied into a directory
 * chosen by mime type, and the message's URI, mime type or media id is written to the repository
 * and broadcast before MessageManager.sendFile transfers it. The compressor and compressedFile
 * fields are set in run before any send helper reads them; the progress listener also reads
 * compressor to split progress between the compression and upload stages. The cancel target set
 * through setCancelableListener starts as the compression listener and is replaced by the transfer
 * request once the network call exists.
 */
package de.belvezo.messenger.coroutine.file

import android.content.Context
import android.net.Uri
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.media.Quality
import de.belvezo.messenger.media.compress.CancelableListener
import de.belvezo.messenger.media.compress.CompressListener
import de.belvezo.messenger.media.compress.CompressQuality
import de.belvezo.messenger.media.compress.Compressor
import de.belvezo.messenger.media.compress.CompressorFactory
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.AlbumService
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.UriUtil
import timber.log.Timber
import java.io.File
import java.net.URI
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

internal class UploadCoroutine(private val context: Context, private val message: Message) : TransferCoroutine(context) {

    override val id: String = message.id.toString()

    /**
     * One fixed quality serves both the isCompressed check and the compression itself, so a source
     * already at this quality is not compressed again.
     */
    private val quality: CompressQuality = CompressQuality.get(Quality.MEDIUM)

    private val fileSystemService: FileSystemService = ServiceManager.getInstance().fileSystemService
    private val albumService: AlbumService = ServiceManager.getInstance().albumService

    /**
     * When the source needs no compression this is reset to null, which also makes UploadListener
     * report upload progress unscaled.
     */
    private var compressor: Compressor? = null
    private var compressedFile: File? = null

    public override suspend fun run() {
        // A media id means the file is already stored in the album, so compression and copying are
        // skipped.
        if (null != message.mediaId) {
            sendFile(message)
            return
        }

        val mimeType = message.mimeType
        val uri = message.uri
        try {
            if (!message.isUncompressed) {
                compressor = CompressorFactory.getCompressor(context, mimeType)
                if (null != compressor) {
                    if (compressor!!.isCompressed(uri, quality)) {
                        compressor = null
                    } else {
                        // compress returns null on failure; the send helpers then fall back to the
                        // original file through `compressedFile ?: file`.
                        compressedFile = compress()
                    }
                }
            }

            when {
                MimeType.isGif(mimeType) -> {
                    sendGif(message)
                }
                MimeType.isImage(mimeType) -> {
                    sendImage(message)
                }
                MimeType.isAudio(mimeType) -> {
                    sendAudio(message)
                }
                MimeType.isVideo(mimeType) -> {
                    sendVideo(message)
                }
                else -> {
                    sendDocument(message)
                }
            }
        } catch (e: Exception) {
            // Any exception from compression, copying or starting the upload ends here and marks
            // the message ERROR.
            Timber.tag(TAG).e(e, "Failed to upload, uri: %s", uri)
            updateMessageState(message, Message.State.ERROR)
        } finally {
            if (UriUtil.isFile(uri)) {
                val file = File(uri)
                // The source is deleted only if it sits in the app cache and the coroutine was not
                // cancelled, so a cancelled upload keeps its cached source.
                if (coroutineContext.isActive && fileSystemService.existInCache(file)) {
                    file.delete()
                }
            }
            // The compressed temporary copy is removed whatever the outcome.
            if (null != compressedFile) {
                compressedFile!!.delete()
            }
        }
    }

    private fun compress(): File? {
        if (null != compressor) {
            val uri = message.uri
            val listener = CompressMessageListener(message)
            // During compression, a cancel reaches this listener, whose onCanceled stops the
            // compressor.
            super.setCancelableListener(listener)
            // The java.net.URI is re-parsed as an Android Uri so that UriUtil can read the file
            // name for the cache file.
            val fileName = UriUtil.getFileName(context, Uri.parse(uri.toString()))
            val file = fileSystemService.createUuidCacheFile(fileName)
            if (compressor?.compress(uri, file, quality, true, listener) == true) {
                return file
            }
            // A failed compression leaves no partial output behind.
            file.delete()
        }
        return null
    }

    private suspend fun sendGif(message: Message) {
        val file = File(message.uri)
        // If the file is already in the GIF sent directory, for example on a resend, it is
        // uploaded from there without copying.
        if (!fileSystemService.existInGifSentDirectory(file)) {
            val target = fileSystemService.copyToGifSentDirectory(compressedFile
                ?: file, file.name)
            updateURI(message, target)
        }
        sendFile(message)
    }

    private suspend fun sendImage(message: Message) {
        val thumbFile = File(message.thumb)
        val fileUri = message.uri
        // URIs that are not files skip all copying and are uploaded as they are.
        if (UriUtil.isFile(fileUri)) {
            val file = File(fileUri)
            // An existing thumbnail in the thumb image directory selects the gallery path: the
            // image is copied, saved to the album, and referenced by media id when the album
            // returns one, or by its new path otherwise.
            if (fileSystemService.existInThumbImageDirectory(thumbFile)) {
                if (!fileSystemService.existInImageDirectory(file)) {
                    val target = fileSystemService.copyToImageDirectory(compressedFile
                        ?: file, file.name)
                    val mediaId = albumService.save(target, message.mimeType, true)
                    if (null != mediaId) {
                        updateMediaId(message, mediaId)
                    } else {
                        updateURI(message, target)
                    }
                }
            } else {
                if (!fileSystemService.existInImageSentDirectory(file)) {
                    val target = fileSystemService.copyToImageSentDirectory(compressedFile
                        ?: file, file.name)
                    updateURI(message, target)
                }
            }
        }
        sendFile(message)
    }

    private suspend fun sendVideo(message: Message) {
        // A video without a frame for a thumbnail has no thumb (FilesPrepareCoroutine).
        val thumbFile = message.thumb?.let { File(it) }
        val fileUri = message.uri
        if (UriUtil.isFile(fileUri)) {
            val file = File(message.uri)
            // A null thumb always takes the sent-directory branch.
            if (thumbFile != null && fileSystemService.existInThumbVideoDirectory(thumbFile)) {
                if (!fileSystemService.existInVideoDirectory(file)) {
                    val target = fileSystemService.copyToVideoDirectory(compressedFile
                        ?: file, file.name)
                    val mediaId = albumService.save(target, message.mimeType, true)
                    if (null != mediaId) {
                        updateMediaId(message, mediaId)
                    } else {
                        updateURI(message, target)
                    }
                }
            } else {
                if (!fileSystemService.existInVideoSentDirectory(file)) {
                    val target = fileSystemService.copyToVideoSentDirectory(compressedFile
                        ?: file, file.name)
                    updateURI(message, target)
                }
            }
        }
        sendFile(message)
    }

    private suspend fun sendAudio(message: Message) {
        val file = File(message.uri)
        if (!fileSystemService.existInAudioSentDirectory(file)) {
            val target = fileSystemService.copyToAudioSentDirectory(compressedFile
                ?: file, file.name)
            updateURI(message, target)
        }
        sendFile(message)
    }

    private suspend fun sendDocument(message: Message) {
        val file = File(message.uri)
        if (!fileSystemService.existInDocumentSentDirectory(file)) {
            val target = fileSystemService.copyToDocumentsSentDirectory(compressedFile
                ?: file, file.name)
            updateURI(message, target)
        }
        sendFile(message)
    }

    private fun updateMediaId(message: Message, mediaId: Long) {
        messageRepository.updateMediaId(message.id, mediaId)
        // The URI is cleared because the media id now locates the file; the repository and the
        // in-memory message are changed together before the broadcast.
        messageRepository.updateURI(message.id, null)
        message.mediaId = mediaId
        message.uri = null

        BroadcastManager.sendUpdateMessage(context, message)
    }

    private fun updateURI(message: Message, file: File) {
        val uri = file.toURI()
        // The mime type is updated first, so the broadcast sent by updateURI already carries the
        // type detected from the copied file.
        updateMimeType(file)
        updateURI(message, uri)
    }

    private fun updateMimeType(file: File) {
        val oldType = message.mimeType
        val newType = MimeType.getMimeType(file)
        // An undetectable type keeps the old one, and an unchanged type causes no repository
        // write.
        if (null != newType && oldType != newType) {
            message.mimeType = newType
            messageRepository.updateMimeType(message.id, newType)
        }
    }

    private fun updateURI(message: Message, uri: URI) {
        messageRepository.updateURI(message.id, uri)
        message.uri = uri

        BroadcastManager.sendUpdateMessage(context, message)
    }

    private suspend fun sendFile(message: Message) {
        // A cancelled coroutine marks the message ERROR instead of starting the upload.
        if (!coroutineContext.isActive) {
            updateMessageState(message, Message.State.ERROR)
        } else {
            uploadFile()
        }
    }

    private suspend fun uploadFile() {
        if (!coroutineContext.isActive) {
            updateMessageState(message, Message.State.ERROR)
        } else {
            // The callback gets the network call once it is created; wrapping it as the cancel
            // target lets a cancel abort the transfer instead of the finished compression.
            MessageManager.sendFile(context, message, UploadListener(), { call ->
                val cancelListener = CancelableTransferRequest(call)
                super.setCancelableListener(cancelListener)
            })
        }
    }

    private fun updateMessageState(message: Message, state: Message.State) {
        message.state = state
        messageRepository.updateState(message.id, state)

        BroadcastManager.sendUpdateMessage(context, message)
    }

    private inner class UploadListener : FileTransferListener {

        override fun error(t: Throwable) {
            Timber.tag(TAG).e(t)
            // Progress is reset before the ERROR broadcast so the update does not carry a stale
            // percentage.
            message.progress = 0
            updateMessageState(message, Message.State.ERROR)
        }

        override fun progress(value: Int) {
            var p = value
            if (null != compressor) {
                // With compression, upload progress fills the upper half: a value of 40 becomes 40
                // / 2 + 50 = 70, while without a compressor it stays 40.
                p = p / 2 + 50
            }
            updateProgress(p, message)
        }

        override fun complete() {
            val receiptId = message.receiptId
            // DELIVERED is set only when a receipt id exists and that receipt is not already
            // RECEIPTED, so a confirmed message is never moved back.
            if (null != receiptId && Message.State.RECEIPTED != messageRepository.findMessageState(receiptId)) {
                updateMessageState(message, Message.State.DELIVERED)
            }
        }
    }

    private inner class CompressMessageListener(private val message: Message) : CompressListener, CancelableListener {

        override fun onProgress(percentage: Int) {
            // Compression fills the lower half of the bar, so 80 percent is reported as 40.
            updateProgress(percentage / 2, message)
        }

        override fun onError(throwable: Throwable) {
            Timber.tag(TAG).e(throwable, "Failed to compress file, message - Id: %d.", message.id)
            updateMessageState(message, Message.State.ERROR)
        }

        override fun onComplete() {
            // Do nothing
        }

        override fun onCanceled() {
            Timber.tag(TAG).w("Cancel compressing file, message - Id: %d.", message.id)
            if (null != compressor) {
                // Cancelling stops the running compressor; compress then sees a false result and
                // deletes its output file.
                compressor!!.cancel()
            }
        }
    }

    companion object {
        private const val TAG = "UploadCoroutine"
    }
}
