/*
 * Turns a batch of picked files into outgoing messages. Each PrepareFile is routed by MIME type to
 * a preparer. GIFs, images and videos get a thumbnail written first, then a Message is built,
 * saved to obtain its id and broadcast so the chat can show it at once. Audio and documents get no
 * thumbnail. Prepared messages are collected, and only after the whole batch is done is an
 * UploadCoroutine launched for each one. HEIC images are converted to JPEG first, and the
 * PrepareFile's url is rewritten to point at the converted copy.
 */
package de.belvezo.messenger.coroutine.file

import android.content.Context

import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.ConfigService
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.service.repository.GroupChatRepository
import de.belvezo.messenger.service.repository.MessageRepository
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.FileUtil

import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.util.ArrayList
import java.util.Date
import java.util.UUID

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import org.apache.commons.io.FilenameUtils

import timber.log.Timber

/**
 * Runs once over prepareFiles, and the PrepareFile objects in that list can be changed in place
 * (their url) while it runs.
 */
class FilesPrepareCoroutine(
    private val context: Context,
    private val prepareFiles: List<PrepareFile>
) : Coroutine {

    /**
     * Services are fetched from ServiceManager when the object is constructed, so ServiceManager
     * must be ready before then.
     */
    private val configService: ConfigService = ServiceManager.getInstance().configService
    private val fileSystemService: FileSystemService = ServiceManager.getInstance().fileSystemService
    private val messageRepository: MessageRepository = ServiceManager.getInstance().messageRepository
    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository
    private val groupChatRepository: GroupChatRepository = ServiceManager.getInstance().groupChatRepository

    override suspend fun run() {
        val sendMessages: MutableList<Message> = ArrayList<Message>()
        for (file in prepareFiles) {
            // After cancellation the remaining files are skipped, yet messages already prepared
            // still reach the upload loop below.
            if (!coroutineContext.isActive) {
                continue
            }

            val fileUrl = file.url
            try {
                val message: Message?
                val mimeType = if (file.mimeType != null) file.mimeType else MimeType.getMimeType(fileUrl)
                // GIF is tested before image, so GIFs take their own thumbnail path rather than
                // the image one; a type matching no branch yields no message and that file is
                // dropped without a log entry.
                if (MimeType.isGif(mimeType)) {
                    message = prepareGif(file, mimeType!!)
                } else if (MimeType.isImage(mimeType)) {
                    message = prepareImage(file, mimeType!!)
                } else if (MimeType.isAudio(mimeType)) {
                    message = prepareMedia(file, mimeType!!)
                } else if (MimeType.isVideo(mimeType)) {
                    message = prepareVideo(file, mimeType!!)
                } else if (MimeType.isDocument(mimeType)) {
                    message = prepareMedia(file, mimeType!!)
                } else {
                    message = null
                }
                // The broadcast comes after the save, so receivers get a message that already
                // carries its repository id.
                if (message != null) {
                    BroadcastManager.sendMessage(context, file.to, message)
                    sendMessages.add(message)

                    // short pause between prepared files
                    withContext(Dispatchers.IO) {
                        // Each file that produced a message adds 500 ms, so ten such files take at
                        // least five seconds before any upload starts.
                        delay(500)
                    }
                }
            } catch (e: IOException) {
                Timber.tag(TAG).e(e, "Failed to get mime type from file: %s.", fileUrl)
            } catch (e: URISyntaxException) {
                Timber.tag(TAG).e(e, "Failed to get mime type from file: %s.", fileUrl)
            }
        }
        // Uploads start only once every file has been handled, one UploadCoroutine per message in
        // the order the files were given.
        for (message in sendMessages) {
            CoroutineManager.launch(UploadCoroutine(context, message))
        }
    }

    @Throws(IOException::class, URISyntaxException::class)
    private fun prepareGif(prepareFile: PrepareFile, mimeType: String): Message? {
        // The URL is turned into a local File through its URI.
        val imageFile: File = File(prepareFile.url.toURI())
        val imageThumb = BitmapUtil.createImageThumbFromGif(context, imageFile)
        var thumbnailFile: File? = null
        // When no thumbnail could be made, the message is still created, just with a null thumb.
        if (imageThumb != null) {
            // For cat.gif the thumbnail is saved as cat.png.
            val imageThumbName = FilenameUtils.getBaseName(imageFile.name) + ".png"
            thumbnailFile = fileSystemService.copyToThumbGifSentDirectory(imageThumb, imageThumbName)
        }

        val message = createSendMessage(prepareFile, thumbnailFile?.toURI(), mimeType)
        val messageId = messageRepository.save(message)
        message.id = messageId
        return message
    }

    @Throws(IOException::class, URISyntaxException::class)
    private fun prepareImage(prepareFile: PrepareFile, mimeType: String): Message? {
        var imageFile = File(prepareFile.url.toURI())
        val imageFileName = imageFile.name
        var imageMimeType = mimeType
        // HEIC is converted into a JPEG cache file, e.g. IMG_1.heic becomes IMG_1.jpg, and both
        // the local File and prepareFile.url move to the copy so the message URI points at the
        // JPEG.
        if (MimeType.isHeic(imageMimeType)) {
            val tmpFileName = FilenameUtils.getBaseName(imageFileName) + ".jpg"
            val tmpFile: File = fileSystemService.createCacheFile(tmpFileName)
            FileUtil.convertHeicToJpeg(context, imageFile, tmpFile)
            imageFile = tmpFile
            prepareFile.url = tmpFile.toURI().toURL()
            imageMimeType = "image/jpeg"
        }

        // The thumbnail keeps the name captured before conversion, so the thumbnail for IMG_1.heic
        // is stored under IMG_1.heic.
        val imageThumb = BitmapUtil.createImageThumb(context, imageFile, imageMimeType, configService.thumbSize, 20)
        val thumbnailFile: File
        // A null showInAlbum counts as false and puts the thumbnail in the sent directory; the
        // video path below does the same.
        if (prepareFile.showInAlbum() == true) {
            thumbnailFile = fileSystemService.copyToThumbImageDirectory(imageThumb, imageFileName)
        } else {
            thumbnailFile = fileSystemService.copyToThumbImageSentDirectory(imageThumb, imageFileName)
        }

        val message = createSendMessage(prepareFile, thumbnailFile.toURI(), imageMimeType)
        val messageId = messageRepository.save(message)
        message.id = messageId
        return message
    }

    @Throws(IOException::class, URISyntaxException::class)
    private fun prepareVideo(prepareFile: PrepareFile, mimeType: String): Message? {
        val videoFile = File(prepareFile.url.toURI())
        val videoFileName = videoFile.name
        val videoThumb = BitmapUtil.createVideoThumb(videoFile, configService.thumbSize, 20)
        var thumbnailFile: File? = null
        // As with GIFs, a missing video thumbnail leaves thumb null but still produces a message.
        if (videoThumb != null) {
            // For clip.mp4 the thumbnail is saved as clip.jpg.
            val imageThumbName = FilenameUtils.getBaseName(videoFileName) + ".jpg"
            if (prepareFile.showInAlbum() == true) {
                thumbnailFile = fileSystemService.copyToThumbVideoDirectory(videoThumb, imageThumbName)
            } else {
                thumbnailFile = fileSystemService.copyToThumbVideoSentDirectory(videoThumb, imageThumbName)
            }
        }

        val message = createSendMessage(prepareFile, thumbnailFile?.toURI(), mimeType)
        val messageId = messageRepository.save(message)
        message.id = messageId
        return message
    }

    /**
     * Audio and documents carry no thumbnail; only the URI conversion can fail here.
     */
    @Throws(URISyntaxException::class)
    private fun prepareMedia(prepareFile: PrepareFile, mimeType: String): Message? {
        val message = createSendMessage(prepareFile, null, mimeType)
        val messageId = messageRepository.save(message)
        message.id = messageId
        return message
    }

    @Throws(URISyntaxException::class)
    private fun createSendMessage(prepareFile: PrepareFile, thumb: URI?, mimeType: String): Message {
        val message = Message()
        val now = Date()
        // Progress -1 means the first updateProgress call with a real value counts as a change and
        // is stored and broadcast.
        message.progress = -1
        message.isFromMe = (true)
        message.from = accountRepository.jid
        message.to = prepareFile.to
        message.timestamp = now
        message.thumb = thumb
        message.uri = prepareFile.url.toURI()
        message.mimeType = mimeType
        message.text = prepareFile.comment
        message.state = (Message.State.PROGRESS)
        message.type = prepareFile.type
        message.isUncompressed = prepareFile.isUncompressed
        // A fresh random UUID serves as the receipt id of each message.
        val id = UUID.randomUUID().toString()
        // A CHAT message expects a single receipt; any other type asks the group repository for
        // the participant count of the target, so a group of 6 gives 6.
        val receiptCount = if (message.type != Type.CHAT) groupChatRepository.countParticipants(message.to, false) else 1
        message.receiptId = id
        message.receiptCount = receiptCount
        return message
    }

    companion object {
        private val TAG: String = FilesPrepareCoroutine::class.java.getSimpleName()
    }
}
