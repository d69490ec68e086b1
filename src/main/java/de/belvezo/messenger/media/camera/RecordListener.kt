/*
 * Turns touches on the capture button into camera actions: a press of up to 300 ms takes a photo,
 * and holding longer records video until release. On down, a start runnable is posted with a 300
 * ms delay; a move after 300 ms starts recording at once; up or cancel removes the pending start.
 * Each captured file is then either opened in PreviewActivity through previewLauncher or returned
 * directly as the activity result, depending on showPreview.
 */
package de.belvezo.messenger.media.camera

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.widget.ImageViewCompat
import de.belvezo.messenger.media.camera.controller.CameraXController
import java.io.File

class RecordListener(
    val activity: Activity,
    val previewLauncher: ActivityResultLauncher<Intent>,
    private val directory: File,
    private val showPreview: Boolean
) : View.OnTouchListener {

    /**
     * Holds the start runnable posted on the latest down event, so that up or cancel can remove it
     * before it fires.
     */
    private var pendingRecord: Runnable? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v is ImageView) {
            // A short press takes a photo, holding the button records a video
            val isTapGesture = event!!.eventTime - event.downTime <= 300
            if (event.action == MotionEvent.ACTION_DOWN) {
                val start = Runnable { startRecording(v) }
                pendingRecord = start
                v.postDelayed(start, 300)
                return true
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                if (!isTapGesture) {
                    startRecording(v)
                }
            } else if (event.action == MotionEvent.ACTION_CANCEL) {
                // Cancel only drops the pending start; a recording that has already begun keeps
                // running.
                pendingRecord?.let { v.removeCallbacks(it) }
            } else if (event.action == MotionEvent.ACTION_UP) {
                pendingRecord?.let { v.removeCallbacks(it) }
                // If recording is already active, even a quick release goes to the stop branch,
                // which also restores the white tint set red at start.
                if (isTapGesture && !CameraXController.isVideoRecording) {
                    CameraXController.takePhoto(activity, directory) { file: File? ->
                        if (file != null) {
                            finish(file)
                        }
                    }
                } else {
                    ImageViewCompat.setImageTintList(v, ColorStateList.valueOf(Color.WHITE))
                    CameraXController.stopVideoRecord()
                }
            }
            return true
        }
        // Returning false for other views leaves the event unhandled by this listener.
        return false
    }

    private fun startRecording(v: ImageView) {
        // The posted runnable and move events can both reach this point, and this check keeps a
        // second recording from starting.
        if (!CameraXController.isVideoRecording) {
            ImageViewCompat.setImageTintList(v, ColorStateList.valueOf(Color.RED))
            CameraXController.startVideoRecord(directory) { file: File? ->
                if (file != null) {
                    finish(file)
                }
            }
        }
    }

    private fun finish(file: File) {
        if (showPreview)
            openPreviewActivity(file)
        else
            finishWithResult(file)
    }

    private fun finishWithResult(file: File) {
        val returnIntent = Intent()
        returnIntent.putExtra(IntentParamKey.fileParam, file)
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
    }

    private fun openPreviewActivity(file: File) {
        val intent = Intent(activity, PreviewActivity::class.java)
        // Passes the camera activity's own extras on to the preview; the file extra put afterwards
        // replaces any value under the same key.
        intent.putExtras(activity.intent)
        intent.putExtra(IntentParamKey.fileParam, file)
        previewLauncher.launch(intent)
    }

}
