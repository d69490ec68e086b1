package de.belvezo.messenger.service.impl

import android.content.Context
import android.net.Uri

import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.mediapicker.MediaStore
import de.belvezo.messenger.service.AlbumService

import java.io.File
import java.net.URI

/**
 * Provide helper methods to store, check for existence and delete data from phones public album.
 *
 * @property context The context used to access the media store
 */
class AlbumServiceImpl(val context: Context) : AlbumService {

    /**
     * Save a single file to the public album
     *
     * @param file The file to store
     * @param mimeType The files mime type
     * @param deleteFile If true, the file is deleted from private storage
     * @return The URI of the data inside the album
     */
    override fun save(file: File, mimeType: String, deleteFile: Boolean): URI? {
        val uris = saveAll(mapOf(Pair(file, mimeType)), deleteFile)
        // Returns null when nothing was inserted, for example when the mime type is neither image
        // nor video.
        return if (uris.isNotEmpty()) uris[file] else null
    }

    /**
     * Saves a list of files to the public album.
     * It implements a bulk insert for the media store contract.
     *
     * @param files The list of files
     * @param deleteFiles If true, the files are deleted from private storage
     * @return A map with key=file, value=uri
     */
    override fun saveAll(files: Map<File, String>, deleteFiles: Boolean): Map<File, URI> {
        val result = mutableMapOf<File, URI>()
        // Entries whose mime type is neither image nor video are dropped here, so they never
        // appear in the result and are never deleted.
        val images = files.filter { MimeType.isImage(it.value) }
        val videos = files.filter { MimeType.isVideo(it.value) }

        // An album entry with the same file name and mime type is removed before inserting, so the
        // new insert takes its place.
        deleteIfExist(images)
        deleteIfExist(videos)

        val imageContentUris = MediaStore.bulkInsert(context, images, "VoiceApp Images")
        val videoContentUris = MediaStore.bulkInsert(context, videos, "VoiceApp Video")

        val imageUris = transformUrisToURIs(imageContentUris, files)
        val videoUris = transformUrisToURIs(videoContentUris, files)

        result.putAll(imageUris)
        result.putAll(videoUris)

        if (deleteFiles) {
            files.forEach {
                // Only files that received an album URI are deleted, so a file whose insert failed
                // keeps its private copy. The result of delete() is ignored.
                if (result.containsKey(it.key)) {
                    it.key.delete()
                }
            }
        }

        return result
    }

    private fun transformUrisToURIs(uris: Map<File, Uri>, mimeTypes: Map<File, String>): Map<File, URI> {
        val res = mutableMapOf<File, URI>()
        uris.forEach { (file, uri) ->
            res[file] = MediaStore.getFileURI(context, uri, mimeTypes[file])
        }
        return res
    }

    private fun deleteIfExist(files: Map<File, String>) {
        files.forEach { (file, mimeType) ->
            if (exist(file.name, mimeType)) {
                delete(file.name, mimeType)
            }
        }
    }

    private fun exist(fileName: String, mimeType: String): Boolean {
        return when {
            // These album names must match the ones passed to bulkInsert in saveAll, or the lookup
            // checks a different album than the one written to.
            MimeType.isImage(mimeType) -> MediaStore.exist(context, fileName, mimeType, "VoiceApp Images")
            MimeType.isVideo(mimeType) -> MediaStore.exist(context, fileName, mimeType, "VoiceApp Video")
            else -> false
        }
    }

    private fun delete(fileName: String, mimeType: String): Boolean {
        return when {
            MimeType.isImage(mimeType) -> MediaStore.delete(context, fileName, mimeType, "VoiceApp Images")
            MimeType.isVideo(mimeType) -> MediaStore.delete(context, fileName, mimeType, "VoiceApp Video")
            else -> false
        }
    }

    /**
     * Checks if a media file exists in the public album.
     *
     * @param uri The uri of the file
     * @param mimeType The mimeType of the file
     * @return True if the file exists
     */
    override fun exist(uri: URI, mimeType: String): Boolean {
        return MediaStore.exist(context, uri, mimeType)
    }

    /**
     * Deletes a file from the public album
     *
     * @param uri The URI of the file
     * @param mimeType The mime type of the file
     * @return The result of the media store deletion
     */
    override fun delete(uri: URI, mimeType: String): Boolean {
        return MediaStore.delete(context, uri, mimeType)
    }
}
