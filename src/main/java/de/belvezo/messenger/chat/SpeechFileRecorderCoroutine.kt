/*
 * Runs one voice-recording session on the chat screen. It turns the multi button into a red,
 * rotating stop button, then opens and starts the record bar fragment. It then loops until
 * recording ends or the coroutine is cancelled. Afterwards it resumes audio focus, discards the
 * recording only on cancellation, and restores the button. Restoring stops the fragment, gives its
 * audio file to the activity and opens the play fragment, with all view work on Dispatchers.Main.
 */
package de.belvezo.messenger.chat

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.belvezo.messenger.R
import de.belvezo.messenger.chat.bar.RecordBarFragment
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.media.util.AudioFocusManager
import de.belvezo.messenger.util.FragmentManager
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SpeechFileRecorderCoroutine(private val activity: AbstractChatActivity, private val multiButton: FloatingActionButton) : Coroutine {

    /**
     * Assigned on the main thread by changeMultiButton. If it stays null, the wait loop in run
     * exits at once.
     */
    private var recordBarFragment: RecordBarFragment? = null

    override suspend fun run() {
        changeMultiButton()
        AudioFocusManager.stop(this.activity)
        // This works only because changeMultiButton has already assigned the fragment; before
        // that, the safe call does nothing.
        this.recordBarFragment?.start()

        // Wait until the recording ends or the coroutine is cancelled.
        while (this.recordBarFragment != null && this.recordBarFragment!!.isRecording && coroutineContext.isActive) {}

        AudioFocusManager.resume()

        // A cancelled session throws the recording away, while a normal end keeps it for the reset
        // below.
        if (!coroutineContext.isActive) {
            this.recordBarFragment?.cancel(true)
        }

        // NonCancellable lets the switch to the main thread finish even after cancellation, so the
        // button and play fragment are restored in both cases.
        withContext(NonCancellable) { changeToDefaultMultiButton() }
    }

    private suspend fun changeMultiButton() {
        withContext(Dispatchers.Main) {
            this@SpeechFileRecorderCoroutine.multiButton.setImageResource(R.drawable.stop)
            this@SpeechFileRecorderCoroutine.multiButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(
                this@SpeechFileRecorderCoroutine.activity, R.color.red_light))
            // A tap resets through the activity's lifecycle scope, which stops the fragment.
            this@SpeechFileRecorderCoroutine.multiButton.setOnClickListener {
                this@SpeechFileRecorderCoroutine.activity.lifecycleScope.launch {
                    this@SpeechFileRecorderCoroutine.changeToDefaultMultiButton()
                }
            }
            this@SpeechFileRecorderCoroutine.multiButton.setOnLongClickListener(null)
            this@SpeechFileRecorderCoroutine.multiButton.startAnimation(AnimationUtils.loadAnimation(this@SpeechFileRecorderCoroutine.activity, R.anim.rotate
            ))
            this@SpeechFileRecorderCoroutine.recordBarFragment = FragmentManager.openRecordBarFragment(this@SpeechFileRecorderCoroutine.activity.supportFragmentManager, R
                .id.barFragment)
        }
    }

    internal suspend fun changeToDefaultMultiButton() {
        withContext(Dispatchers.Main) {
            this@SpeechFileRecorderCoroutine.recordBarFragment?.stop()
            // This is assigned even when null, so with no fragment the activity's
            // recordedAudioFile becomes null.
            this@SpeechFileRecorderCoroutine.activity.recordedAudioFile = this@SpeechFileRecorderCoroutine.recordBarFragment?.audioFile
            val array = this@SpeechFileRecorderCoroutine.activity.obtainStyledAttributes(R.style
                .FloatingActionButton, intArrayOf(androidx.appcompat.R.attr.backgroundTint))
            // Index 0 is the single requested backgroundTint attribute, and Color.BLUE is used
            // when the style does not set it.
            val color = array.getColor(0, Color
                .BLUE)
            this@SpeechFileRecorderCoroutine.multiButton.backgroundTintList = ColorStateList
                .valueOf(color)
            array.recycle()
            this@SpeechFileRecorderCoroutine.activity.openPlayFragment()
        }
    }
}
