/*
 * Reads a text aloud after a delay. run() waits the given milliseconds, then waits for the speech
 * engine to finish starting, starts reading, and stays until speech ends or the coroutine is
 * cancelled, then shuts the reader down. Callers can use isEnabled to check the auto-read setting
 * and the ringer state first.
 */
package de.belvezo.messenger.util.speech

import android.content.Context
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.util.PhoneUtil
import de.belvezo.messenger.util.Settings
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import timber.log.Timber

class BackgroundReaderCoroutine(
    private val context: Context,
    private val text: String,
    private val delay: Int
) : Coroutine {
    /**
     * The engine starts when this object is constructed, so it can initialize during the delay.
     */
    private val textReader = TextReader(context)

    val isEnabled: Boolean
        get() = Settings.getAutoRead(context) && PhoneUtil.isRingToneOn(context)

    override suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                delay(delay.toLong())
            }
        } catch (e: InterruptedException) {
            Timber.tag(TAG).e(e, "Failed to sleep current thread, delay %d.", delay)
        }

        try {
            // Skips reading if the job was cancelled during the delay; the finally block still
            // shuts the reader down.
            if (!coroutineContext.isActive) {
                return
            }
            // The engine starts asynchronously and may not have answered within the delay.
            while (!textReader.isInitialized) {
                // Polls every 100 ms. Because this suspends, cancellation can end the loop and
                // reach the finally block.
                delay(100)
            }

            textReader.read(text)

            while (textReader.isSpeaking && coroutineContext.isActive) {
                // Busy wait until reading has finished or the job is cancelled.
            }
        } finally {
            // Releases the engine on every exit from this block, including cancellation while
            // polling.
            textReader.shutdown()
        }
    }

    companion object {
        private val TAG: String = BackgroundReaderCoroutine::class.java.simpleName
    }
}
