/*
 * Lets one floating action button start two voice features. A press held past the system
 * long-press timeout starts a voice recording, which stops on release or cancel, while a shorter
 * tap starts speech-to-text. The down event schedules a delayed runnable on the main looper, and
 * up or cancel removes it, so whether it ran (tracked in isLongPress) decides the branch. Neither
 * feature starts while the other is running, and each asks for RECORD_AUDIO with its own request
 * code.
 */
package de.belvezo.messenger.chat.listener

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.belvezo.messenger.chat.AbstractChatActivity
import de.belvezo.messenger.chat.SpeechToTextCoroutine
import de.belvezo.messenger.chat.VoiceRecorderCoroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.util.PermissionUtil

class MultiButtonTouchListener(
    private val activity: AbstractChatActivity,
    private val rootLayout: View,
    private val speechToFilePermissionRequest: Int,
    private val speechToTextPermissionRequest: Int
) : View.OnTouchListener {

    /**
     * The recorder started by the long press, kept so that release or cancel can stop it; it is
     * cleared afterwards.
     */
    private var voiceRecorderCoroutine: VoiceRecorderCoroutine? = null
    private val handler = Handler(Looper.getMainLooper())
    private var longPressRunnable: Runnable? = null
    private var isLongPress = false
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

    @SuppressWarnings("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isLongPress = false
                // Removes a timer left from an earlier press, so only one long-press runnable is
                // ever pending.
                longPressRunnable?.apply { handler.removeCallbacks(this) }
                val button = v as? FloatingActionButton
                longPressRunnable = Runnable {
                    // Set when the timeout passes; up and cancel read it to choose between
                    // stopping a recording and starting speech-to-text.
                    isLongPress = true
                    button?.run {
                        if (CoroutineManager.isRunning(SpeechToTextCoroutine::class.java.simpleName)) {
                            // While speech-to-text runs, no recording starts, and the flag is
                            // cleared so that the release takes the tap branch.
                            isLongPress = false
                            return@Runnable
                        }
                        // Without the permission nothing starts, and voiceRecorderCoroutine stays
                        // null for the release.
                        if (PermissionUtil.checkPermission(
                                activity,
                                rootLayout,
                                speechToFilePermissionRequest,
                                Manifest.permission.RECORD_AUDIO
                            )
                        ) {
                            voiceRecorderCoroutine = VoiceRecorderCoroutine(activity, this)
                            CoroutineManager.launch(voiceRecorderCoroutine!!)
                        }
                    }
                }
                // The runnable fires only if no up or cancel event removes it within the
                // long-press timeout.
                handler.postDelayed(longPressRunnable!!, longPressTimeout)
                return true
            }
            MotionEvent.ACTION_UP -> {
                longPressRunnable?.apply { handler.removeCallbacks(this) }
                longPressRunnable = null
                (v as? FloatingActionButton)?.run {
                    // The runnable already ran, so this release only stops the recording; nothing
                    // is cancelled if the permission check left the recorder null.
                    if (isLongPress) {
                        if (voiceRecorderCoroutine != null) {
                            CoroutineManager.cancel(voiceRecorderCoroutine!!)
                        }
                        voiceRecorderCoroutine = null
                    } else {
                        // A tap while a recording is still running does nothing.
                        if (CoroutineManager.isRunning(VoiceRecorderCoroutine::class.java.simpleName)
                        ) {
                            isLongPress = false
                            return true
                        }
                        if (PermissionUtil.checkPermission(
                                activity,
                                rootLayout,
                                speechToTextPermissionRequest,
                                Manifest.permission.RECORD_AUDIO
                            )
                        ) {
                            CoroutineManager.launch(SpeechToTextCoroutine(activity, this))
                        }
                    }
                }
                isLongPress = false
                return true
            }
            // A cancelled gesture stops a running recording but never starts speech-to-text.
            MotionEvent.ACTION_CANCEL -> {
                longPressRunnable?.apply { handler.removeCallbacks(this) }
                longPressRunnable = null
                if (isLongPress) {
                    if (voiceRecorderCoroutine != null) {
                        CoroutineManager.cancel(voiceRecorderCoroutine!!)
                    }
                    voiceRecorderCoroutine = null
                }
                isLongPress = false
                return true
            }
        }
        // Other actions, such as moves, are not consumed.
        return false
    }
}
