/*
 * Provides video helpers: the support check, playing time and formatted playing time pass straight
 * to MediaUtil, while hasVideoContent reads a local file's metadata through
 * MediaMetadataRetriever.
 */
package de.belvezo.messenger.media.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

object VideoUtil {
    fun isSupported(context: Context, uri: Uri?): Boolean {
        return MediaUtil.isSupported(context, uri)
    }

    @Throws(IOException::class)
    fun hasVideoContent(file: File): Boolean {
        // A missing file fails fast with FileNotFoundException, before any retriever is used.
        if (!file.exists()) throw FileNotFoundException("File not exist.")

        val metadataRetriever = MediaMetadataRetriever()
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            metadataRetriever.setDataSource(inputStream.fd)
            // Only whether a value exists for the has-video key is tested, not what that value
            // says.
            return metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != null
        } finally {
            // Both resources are freed even when setDataSource throws; inputStream stays null if
            // opening the file failed, hence the safe call.
            metadataRetriever.release()
            inputStream?.close()
        }
    }

    fun getPlayingTime(context: Context, uri: Uri): Int {
        return MediaUtil.getPlayingTime(context, uri)
    }

    fun getFormattedPlayingTime(context: Context, uri: Uri): String? {
        return MediaUtil.getFormattedPlayingTime(context, uri)
    }
}
