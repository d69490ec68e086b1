/*
 * Saves files into the device media store and then refers to them by a media store ID paired with
 * a MIME type. saveAll sorts its input by MIME type into images and videos, saves each group into
 * its own directory and merges the two file-to-ID maps. save wraps a single file, and the other
 * methods pass an ID and MIME type straight on to MediaStore.
 */
package de.belvezo.messenger.service

import android.content.Context
import android.net.Uri
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.mediapicker.MediaStore
import java.io.File

class AlbumService(val context: Context) {

    fun save(file: File, mimeType: String, deleteFile: Boolean): Long? {
        // Null means the file got no ID, for example when its MIME type is neither image nor
        // video.
        return saveAll(mapOf(file to mimeType), deleteFile)[file]
    }

    fun saveAll(files: Map<File, String>, deleteFiles: Boolean): Map<File, Long> {
        // A file whose MIME type is neither image nor video falls into neither map, so it is not
        // saved, gets no result entry and is never deleted.
        val images = files.filter { MimeType.isImage(it.value) }
        val videos = files.filter { MimeType.isVideo(it.value) }

        val imagesSaved = MediaStore.save(context, images, FileSystemService.IMAGES_DIR)
        val videosSaved = MediaStore.save(context, videos, FileSystemService.VIDEO_DIR)
        val mediaIdsMap = mutableMapOf<File, Long>()
        mediaIdsMap.putAll(imagesSaved)
        mediaIdsMap.putAll(videosSaved)
        if (deleteFiles) {
            for (entry in files.entries) {
                // Only files that appear in the saved result are deleted, so any file left out of
                // that result keeps its source.
                if (mediaIdsMap.containsKey(entry.key)) {
                    entry.key.delete()
                }
            }
        }
        return mediaIdsMap
    }

    fun exist(mediaIds: List<Pair<Long, String>>): Boolean {
        return MediaStore.exist(context, mediaIds)
    }

    fun exist(mediaId: Long, mimeType: String): Boolean {
        return MediaStore.exist(context, mediaId, mimeType)
    }

    fun clearAlbum(albumName: String, mimeType: String) {
        MediaStore.clearAlbum(context, albumName, mimeType)
    }

    fun deleteAll(mediaIds: Map<Long, String>) {
        mediaIds.forEach { (mediaId: Long, mimeType: String) ->
            MediaStore.delete(context, mediaId, mimeType)
        }
    }

    fun getUri(mediaId: Long, mimeType: String): Uri {
        return MediaStore.getMediaUri(mediaId, mimeType)
    }

    /**
     * The context passed in here is used instead of the one the service holds.
     */
    fun getFileName(context: Context, mediaId: Long, mimeType: String): String? {
        return MediaStore.getMediaName(context, mediaId, mimeType)
    }
}
