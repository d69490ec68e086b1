/*
 * Runs speech input for a chat screen. It turns the multi button into a pulsing recording button,
 * opens a speech-to-text bar in the activity's bar container, and stops audio focus for as long as
 * that bar reports recognition active. Each recognized result is sent as a chat message, and the
 * default button and chat bar are restored. Cancelling stops the bar, clears the fragment
 * reference and restores the button in the same way. The fragment field is shared by run, the
 * bar's callback and onCanceled.
 */
package de.belvezo.messenger.chat

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.bar.SpeechToTextBarFragment
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.media.util.AudioFocusManager
import de.belvezo.messenger.util.DeviceUtil
import de.belvezo.messenger.util.FragmentManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SpeechToTextCoroutine(private val activity: AbstractChatActivity, private val multiButton: FloatingActionButton) : Coroutine {
    private var speechToTextBarFragment: SpeechToTextBarFragment? = null

    override suspend fun run() {
        // Audio focus is stopped before recording and resumed only after the wait loop below ends.
        AudioFocusManager.stop(activity)
        changeToSpeechToTextMultiButton()

        // Wait until the speech recognition has finished
        while (isRecognitionActive()) { }

        AudioFocusManager.resume()
    }

    /**
     * Returns false once the fragment reference is null, as after onCanceled, and this ends the
     * wait in run.
     */
    private fun isRecognitionActive() = speechToTextBarFragment?.isRecognitionActive() ?: false

    private suspend fun changeToSpeechToTextMultiButton() {
        // withContext returns only after this block has finished, so the fragment field is already
        // set when run starts polling it.
        withContext(Dispatchers.Main) {
            multiButton.apply {
                setImageResource(R.drawable.wave)
                backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red_light))
                startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse))
            }

            DeviceUtil.performVibration(activity)

            openSpeechToTextBar()
        }
    }

    private fun changeToDefaultMultiButton() {
        activity.runOnUiThread {
            // Reads the backgroundTint of the FloatingActionButton style, falling back to blue if
            // the attribute is absent. The TypedArray is recycled once the colour has been read.
            val typedArray = activity.obtainStyledAttributes(R.style.FloatingActionButton, intArrayOf(androidx.appcompat.R.attr.backgroundTint))
            val defaultColor = typedArray.getColor(0, Color.BLUE)
            multiButton.backgroundTintList = ColorStateList.valueOf(defaultColor)
            typedArray.recycle()
            multiButton.clearAnimation()

            activity.openChatBarFragment()
        }
    }

    private fun openSpeechToTextBar() {
        speechToTextBarFragment = FragmentManager.openSpeechToTextBarFragment(activity.supportFragmentManager, R.id.barFragment)
        speechToTextBarFragment?.setCallback(object: SpeechToTextBarFragment.Callback {
            // The text may be null and is passed on unchanged. The fragment field stays set, so
            // run keeps waiting until the fragment stops reporting recognition active.
            override fun onSpeechResult(text: String?) {
                activity.runOnUiThread {
                    activity.sendMessage(text)
                    changeToDefaultMultiButton()
                }
            }

            // Partial text is not displayed. It only restarts the pulse animation as feedback.
            override fun onPartialText(text: String?) {
                activity.runOnUiThread {
                    multiButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse))
                }
            }
        })
    }

    override fun onCanceled() {
        super.onCanceled()
        // Clearing the field makes isRecognitionActive return false, which lets run resume audio
        // focus and finish.
        speechToTextBarFragment?.stop()
        speechToTextBarFragment = null

        changeToDefaultMultiButton()
    }

}
