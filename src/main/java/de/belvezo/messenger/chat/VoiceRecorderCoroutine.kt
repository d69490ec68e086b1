/*
 * Runs one voice-recording session: it pauses other audio, turns the multi button into a red
 * rotating stop button, then opens and starts the record bar. It waits until the bar stops
 * reporting recording, restores the button, reopens the chat bar, sends the recorded file and
 * resumes audio focus. The bar reference is shared by run, the UI-thread blocks and onCanceled.
 */
package de.belvezo.messenger.chat

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.belvezo.messenger.R
import de.belvezo.messenger.chat.bar.Attachment
import de.belvezo.messenger.chat.bar.RecordBarFragment
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.media.util.AudioFocusManager
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.util.DeviceUtil
import de.belvezo.messenger.util.FragmentManager
import java.io.IOException
import java.net.MalformedURLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class VoiceRecorderCoroutine(private val activity: AbstractChatActivity, private val multiButton: FloatingActionButton) : Coroutine {

    companion object {
        private val TAG = VoiceRecorderCoroutine::class.java.simpleName
    }

    /**
     * Set when the record bar opens and cleared only after the file is sent; null counts as not
     * recording.
     */
    private var recordBarFragment: RecordBarFragment? = null

    override suspend fun run() {
        AudioFocusManager.stop(activity)
        changeToRecordMultiButton()

        // The fragment is created inside changeToRecordMultiButton, so that call must finish
        // first; if none was opened, nothing starts and the loop below ends at once.
        recordBarFragment?.start()
        // busy-wait until the record bar reports that recording has ended
        while (isRecording()) {
        }

        changeToDefaultMultiButton()
        AudioFocusManager.resume()
    }

    private fun isRecording(): Boolean {
        return if (recordBarFragment != null) {
            return recordBarFragment!!.isRecording()
        } else {
            false
        }
    }

    private suspend fun changeToRecordMultiButton() {
        withContext(Dispatchers.Main) {
            multiButton.setImageResource(R.drawable.stop)
            multiButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red_light))
            multiButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate))
            DeviceUtil.performVibration(activity)

            recordBarFragment = FragmentManager.openRecordBarFragment(activity.supportFragmentManager, R.id.barFragment)
        }
    }

    private fun changeToDefaultMultiButton() {
        activity.runOnUiThread {
            // Reads the default tint from the FloatingActionButton style; index 0 is the single
            // requested attribute, blue is the fallback, and the array is recycled after reading.
            val attrs = activity.obtainStyledAttributes(
                R.style.FloatingActionButton,
                intArrayOf(androidx.appcompat.R.attr.backgroundTint)
            )
            val color = attrs.getColor(0, Color.BLUE)
            multiButton.backgroundTintList = ColorStateList.valueOf(color)
            attrs.recycle()

            multiButton.clearAnimation()

            activity.openChatBarFragment()
            // Must come before cancel and the null assignment, because the audio file is fetched
            // from the record bar.
            sendAudioFile()
            recordBarFragment?.cancel(false)
            recordBarFragment = null
        }
    }

    override fun onCanceled() {
        super.onCanceled()
        // Stopping the bar is what lets isRecording turn false so run can leave its wait.
        recordBarFragment?.stop()
    }

    private fun sendAudioFile() {
        val audioFile = recordBarFragment?.getAudioFile()
        if (audioFile != null && audioFile.exists()) {
            try {
                var mimeType: String? = null
                try {
                    // A failed mime lookup is only logged, and the attachment is still sent with a
                    // null mime type.
                    mimeType = MimeType.getMimeType(audioFile)
                } catch (e: IOException) {
                    Timber.tag(TAG).w("Failed to get mime type from file: ${audioFile.absolutePath}")
                }
                val attachment = Attachment(audioFile.toURI().toURL(), mimeType, null, true, false)
                activity.sendAttachments(listOf(attachment))
            } catch (e: MalformedURLException) {
                // When the path cannot become a URL, nothing is sent.
                Timber.tag(TAG).e("Failed to create url from file: ${audioFile.absolutePath}")
            }
        }
    }

}
