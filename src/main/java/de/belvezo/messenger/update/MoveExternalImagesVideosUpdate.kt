/*
 * Moves media from a directory on shared external storage into the app's own directory and into
 * the album service. execute copies the external tree into the app directory and rewrites message
 * URIs from the old root to the new one. It then registers each non-sent image and video file with
 * the album service, and finally deletes the external directory. isComplete reports pending work
 * in three cases: the external directory exists, a message URI matches it, or the image or video
 * directory holds entries other than the sent directory.
 */
package de.belvezo.messenger.update

import android.Manifest
import android.content.Context
import android.os.Environment

import de.belvezo.messenger.R
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.AlbumService
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.MessageRepository

import java.io.File
import java.io.FilenameFilter
import java.io.IOException

import org.apache.commons.io.FileUtils

import timber.log.Timber

class MoveExternalImagesVideosUpdate constructor(context: Context) : AbstractUpdate(context) {

    private val fileSystemService: FileSystemService
    private val messageRepository: MessageRepository
    private val albumService: AlbumService

    /**
     * Excludes the entry named FileSystemService.SENT_DIR from listings, so sent media stay out of
     * both the completion check and the album migration.
     */
    private val noSentDirFilter = FilenameFilter { dir, filename ->
        filename != FileSystemService.SENT_DIR
    }

    init {
        fileSystemService = ServiceManager.getInstance().fileSystemService
        messageRepository = ServiceManager.getInstance().messageRepository
        albumService = ServiceManager.getInstance().albumService
    }

    override fun getVersion(): Version {
        return Version._1_0_0()
    }

    override fun getDescription(): Int {
        return R.string.move_external_images_videos
    }

    override fun getPermissions(): Array<String> {
        return arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun isComplete(): Boolean {
        val externalVoiceAppDir = File(
            Environment.getExternalStorageDirectory(),
            FileSystemService.VOICE_APP_DIR
        )

        if (externalVoiceAppDir.exists()) {
            return false
        }

        if (messageRepository.existURI(externalVoiceAppDir.toURI())) {
            return false
        }

        // File.list returns null when the directory cannot be read, and that counts as zero
        // entries.
        val numImagesFiles = fileSystemService.getImagesDirectory()
            .list(noSentDirFilter)?.size?: 0
        val numVideoFiles = fileSystemService.getVideoDirectory()
            .list(noSentDirFilter)?.size?: 0

        return !(numImagesFiles > 0 || numVideoFiles > 0)
    }

    @Throws(IOException::class)
    override fun execute() {
        val externalVoiceAppDir = File(
            Environment.getExternalStorageDirectory(),
            FileSystemService.VOICE_APP_DIR
        )
        val voiceAppDir = fileSystemService.voiceAppDirectory

        // Copying and URI rewriting happen only when the external directory exists, while
        // migrateToAlbum runs either way.
        if (externalVoiceAppDir.exists()) {
            FileUtils.copyDirectory(externalVoiceAppDir, voiceAppDir)
            messageRepository.updateURIs(externalVoiceAppDir.toURI(), voiceAppDir.toURI())
        }

        migrateToAlbum()

        // Deleting comes last, so an IOException from copying or migration is thrown before the
        // external files are removed.
        externalVoiceAppDir.deleteRecursively()
    }

    @Throws(IOException::class)
    private fun migrateToAlbum() {
        val imagesDirectory = fileSystemService.imagesDirectory
        val videoDirectory = fileSystemService.videoDirectory

        val files = imagesDirectory.listFiles(noSentDirFilter)?: arrayOf<File>()
        val videoFiles = videoDirectory.listFiles(noSentDirFilter)?: arrayOf<File>()

        val allFiles = files + videoFiles
        val mediaFilesMimeTypes: MutableMap<File, String> = mutableMapOf()

        for (file in allFiles) {
            if (!file.exists()) {
                Timber.tag(TAG).e("File " + file.toURI() + " not exist. Migrate next one.")
                continue
            }

            val uri = file.toURI()
            // The MIME type stored with a message is used first; otherwise it is detected from the
            // file, and files with neither are left out of the album.
            var mimeType: String? = messageRepository.getMimeType(uri)

            if (mimeType == null) {
                mimeType  = MimeType.getMimeType(file)
            }
            if (mimeType != null) {
                mediaFilesMimeTypes.put(file, mimeType)
            }
        }

        val mediaIds = albumService.saveAll(mediaFilesMimeTypes, true)

        for (entry in mediaIds.entries) {
            val newFile = entry.key
            val mediaId = entry.value

            // Each saved file's message is linked to its returned media ID and has its URI
            // cleared.
            messageRepository.updateMediaIdAndClearURI(newFile.toURI(), mediaId)
        }
    }

    companion object {
        private val TAG = MoveExternalImagesVideosUpdate::class.java.simpleName
    }
}
