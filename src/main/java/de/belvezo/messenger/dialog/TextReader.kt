/*
 * Speaks messages aloud through the platform TextToSpeech engine, using a voice for the device
 * language when one exists. onInit records whether the engine started and then picks the voice.
 * read() pauses other audio through AudioFocusManager, queues the text, and resumes that audio
 * when speech ends or fails. stop() ends the current speech, and shutdown() also releases the
 * engine for good.
 */
package de.belvezo.messenger.dialog

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import de.belvezo.messenger.media.util.AudioFocusManager
import java.util.Locale

class TextReader(private var context: Context) : TextToSpeech.OnInitListener {
    private val textToSpeech: TextToSpeech
    /**
     * Only true after a successful onInit, so every read() before that, or after a failed start,
     * is dropped.
     */
    private var ready = false

    /**
     * True once the engine has answered onInit, whether it started or not.
     */
    @Volatile
    var isInitialized = false
        private set

    /**
     * Set device language
     */
    init {
        // TextToSpeech initialises asynchronously; onInit sets ready, and read() does nothing
        // until it reports success. Readers wait for isInitialized before reading.
        textToSpeech = TextToSpeech(context, this)
    }

    /**
     * Set device language
     */
    private fun setVoiceBasedOnLanguage(textToSpeech: TextToSpeech?) {
        textToSpeech?.let { tts ->
            val currentLocale = Locale.getDefault()
            val currentLanguage = currentLocale.language
            val currentCountry = currentLocale.country

            val voices = tts.voices
            voices?.forEach { voice ->
                if (voice.locale.language == currentLanguage) {
                    // The first voice in the engine's set with the same language wins, and the
                    // country must also match unless the device locale has none. A de-AT device
                    // takes a de-AT voice over de-DE, while a plain de locale takes any German
                    // voice. With no match, the engine keeps its default voice.
                    if (currentCountry.isEmpty() || voice.locale.country == currentCountry) {
                        tts.voice = voice
                        // This return leaves the whole method, not just the lambda, so the search
                        // stops at the first match.
                        return
                    }
                }
            }
        }
    }

    override fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        if (ready) {
            setVoiceBasedOnLanguage(textToSpeech)
        }
        isInitialized = true
    }

    fun read(message: String?) {
        if (ready) {
            // This pause and the resume calls in the listener bracket each message.
            AudioFocusManager.stop(context)
            // QUEUE_ADD appends after any speech already queued. Every call reuses one utterance
            // id, so each finished message triggers a resume.
            textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null, "TTS_utteranceId")
            // Each call replaces the previous listener.
            textToSpeech.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {}

                override fun onDone(utteranceId: String) {
                    AudioFocusManager.resume()
                }

                override fun onError(utteranceId: String?) {
                    AudioFocusManager.resume()
                }
            })
        }
    }

    fun shutdown() {
        textToSpeech.stop()
        textToSpeech.shutdown()
    }

    fun stop() {
        textToSpeech.stop()
    }

    fun isSpeaking(): Boolean {
        return textToSpeech.isSpeaking
    }
}
