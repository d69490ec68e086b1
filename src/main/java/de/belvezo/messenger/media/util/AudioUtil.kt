/*
 * Converts java.net.URI inputs to Android Uri values and reads audio metadata. Playback checks,
 * duration and time formatting are delegated to MediaUtil. createAudioTitle reads artist and title
 * itself and always frees its retriever through release.
 */
package de.belvezo.messenger.media.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Locale
import org.apache.commons.io.FilenameUtils

object AudioUtil {
    private val TAG = AudioUtil::class.java.simpleName

    @JvmStatic
    fun isSupported(context: Context, uri: URI): Boolean {
        return MediaUtil.isSupported(context, Uri.parse(uri.toString()))
    }

    /**
     * Builds "artist - title", or just whichever tag exists; artist "A" with no title gives "A".
     * With neither tag it falls back to the file's base name, so "song.mp3" gives "song".
     * Exceptions from setDataSource reach the caller after the retriever is released.
     */
    fun createAudioTitle(context: Context?, uri: URI): String {
        val mediaUri = Uri.parse(uri.toString())
        val mediaMetadataRetriever = MediaMetadataRetriever()
        val stringBuilder = StringBuilder()
        try {
            mediaMetadataRetriever.setDataSource(context, mediaUri)
            val artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            val title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            if (artist == null && title == null) {
                // The last path segment gives the name for "file:" and "content:" URIs alike.
                val path = mediaUri.lastPathSegment.orEmpty()
                return stringBuilder.append(FilenameUtils.getBaseName(path)).toString()
            }
            if (artist != null) {
                stringBuilder.append(artist)
            }
            if (title != null) {
                if (artist != null) {
                    stringBuilder.append(" - ")
                }
                stringBuilder.append(title)
            }
        } finally {
            release(mediaMetadataRetriever, mediaUri)
        }
        return stringBuilder.toString()
    }

    @JvmStatic
    fun getPlayingTime(context: Context, uri: URI): Int {
        return MediaUtil.getPlayingTime(context, Uri.parse(uri.toString()))
    }

    /**
     * Logs an IOException from release instead of rethrowing it, so a failed release never
     * replaces the result or exception of the finally block that calls it.
     */
    private fun release(mediaMetadataRetriever: MediaMetadataRetriever?, uri: Uri) {
        if (mediaMetadataRetriever != null) {
            try {
                mediaMetadataRetriever.release()
            } catch (e: IOException) {
                Log.e(TAG, String.format(Locale.getDefault(), "Failed to release media, uri: %s.", uri))
            }
        }
    }

    @JvmStatic
    fun formatPlayingTime(millis: Int): String {
        return MediaUtil.formatPlayingTime(millis)
    }
}
