/*
 * Checks whether media can be opened and reads its duration through MediaMetadataRetriever,
 * releasing the retriever on every path. It also formats milliseconds as clock text.
 */
package de.belvezo.messenger.media.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.util.Locale

object MediaUtil {
    /**
     * Treats any exception from setDataSource as unsupported. A null uri is rejected before a
     * retriever is created.
     */
    fun isSupported(context: Context, uri: Uri?): Boolean {
        if (uri == null) return false
        val mediaMetadataRetriever = MediaMetadataRetriever()
        return try {
            mediaMetadataRetriever.setDataSource(context, uri)
            true
        } catch (e: Exception) {
            false
        } finally {
            mediaMetadataRetriever.release()
        }
    }

    /**
     * Returns the duration in milliseconds, or -1 when no duration tag exists. Errors from
     * setDataSource and a non-numeric tag are not caught.
     */
    fun getPlayingTime(context: Context, uri: Uri?): Int {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        return try {
            mediaMetadataRetriever.setDataSource(context, uri)
            val playingTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            playingTime?.toInt() ?: -1
        } finally {
            mediaMetadataRetriever.release()
        }
    }

    fun getFormattedPlayingTime(context: Context, uri: Uri): String {
        val playingTime = getPlayingTime(context, uri)
        return formatPlayingTime(playingTime)
    }

    fun formatPlayingTime(millis: Int): String {
        var playingTime = millis
        // Rounds to the nearest second. 3725400 ms becomes 3725 s, which is 1 h, 2 min and 5 s,
        // giving "01:02:05". The hour field appears only when nonzero, and -1 formats as "00:00".
        playingTime = (playingTime + 500) / 1000
        val hours = playingTime / 3600
        playingTime = playingTime % 3600
        val minutes = playingTime / 60
        val seconds = playingTime % 60
        return if (hours > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    fun formatPlayingTime(duration: String): String {
        val time = duration.toInt()
        return formatPlayingTime(time)
    }
}
