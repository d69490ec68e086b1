/*
 * Requests and releases transient audio focus for speech played as media. stop builds the request
 * and stores it, with the AudioManager, in the two shared fields. resume hands back that same
 * request, so it does nothing until stop has run once.
 */
package de.belvezo.messenger.media.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

object AudioFocusManager {
    private var focusRequest: AudioFocusRequest? = null
    private var audioManager: AudioManager? = null

    /**
     * Returns true only when the system grants focus. The request stays stored either way, so a
     * later resume still abandons it.
     */
    fun stop(context: Context): Boolean {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(attributes)
                .build()
        return (focusRequest != null && audioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager!!.requestAudioFocus(focusRequest!!))
    }

    fun resume() {
        if (focusRequest != null && audioManager != null) {
            audioManager!!.abandonAudioFocusRequest(focusRequest!!)
        }
    }
}
