/*
 * Creates thumbnails for GIF messages that still carry a thumbnail download URI. For each matching
 * message that is not a media download link, a bitmap is made from the local GIF file and copied
 * into a uniquely named thumbnail file. That file's URI is then stored as the message's thumbnail.
 * The update counts as complete once the repository reports no GIF message with a thumbnail
 * download URI.
 */
package de.belvezo.messenger.update

import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.PathUtil

import java.io.File
import java.io.IOException

class GifThumbUpdate(context: Context) : AbstractUpdate(context) {

    private val fileSystemService = ServiceManager.getInstance().fileSystemService
    private val messageRepository = ServiceManager.getInstance().messageRepository

    override fun getVersion(): Version? {
        return Version._2_8_0()
    }

    override fun getDescription(): Int {
        return R.string.create_missing_gif_thumbs
    }

    override fun getPermissions(): Array<String>? {
        return null;
    }

    override fun isComplete(): Boolean {
        return !messageRepository.existThumbDownloadURI("image/gif")
    }

    @Throws(IOException::class)
    override fun execute() {
        val messagesWithThumbDownloadURI = messageRepository.getMessagesWithThumbDownloadURI(
            "image/gif"
        )
        for (message in messagesWithThumbDownloadURI) {
            val thumbFileName = PathUtil.getFileName(message.thumb)
            // Messages flagged as media download links are skipped before message.uri is read as a
            // local file.
            if (message.isMediaDownloadLink) {
                continue;
            }
            val file = File(message.uri)
            val bitmap = BitmapUtil.createImageThumbFromGif(context, file)

            // If no bitmap is produced, thumbFile stays null and the message's thumbnail is left
            // unchanged.
            val thumbFile: File? = if (bitmap != null) {
                val uniqueGifThumbFile = fileSystemService.createUniqueGifThumbFile(thumbFileName)

                fileSystemService.copy(
                    bitmap,
                    uniqueGifThumbFile
                )
            } else {
                null
            }

            if (thumbFile != null) {
                messageRepository.updateThumb(message.id, thumbFile.toURI())
            }
        }
    }
}
