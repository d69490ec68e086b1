/*
 * Keeps the flash button's icon and visibility in line with CameraXController's flash state.
 * Construction draws the current mode. Each click cycles to the next mode through the controller,
 * unless no flash is available. changeCamera hides the button for the front camera and redraws it
 * for any other selector.
 */
package de.belvezo.messenger.media.camera

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.core.content.ContextCompat

import de.belvezo.messenger.media.R
import de.belvezo.messenger.media.camera.controller.CameraXController

class FlashModeListener(var context: Context, var button: ImageView) : View.OnClickListener {

    init {
        setFlashModeDrawable(CameraXController.getActiveFlashMode())
    }

    override fun onClick(v: View?) {
        // Checked on every click before changing anything, so the mode stays as it is when there
        // is no flash.
        if (!CameraXController.isFlashAvailable()) {
            Toast.makeText(context, "No flash available", Toast.LENGTH_LONG).show()
            return
        }
        changeActiveFlashMode()
    }

    fun changeCamera(cameraSelector: CameraSelector) {
        // Only the front-camera selector hides the button; any other selector redraws and shows
        // it.
        if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
            // No flash button for the front camera
            button.visibility = View.GONE
            return
        }
        setFlashModeDrawable(CameraXController.getActiveFlashMode())
        button.visibility = View.VISIBLE
    }

    private fun changeActiveFlashMode() {
        setFlashModeDrawable(CameraXController.changeFlashMode())
    }

    /**
     * For null or an unknown mode, an error is logged and the current icon is left unchanged.
     */
    private fun setFlashModeDrawable(flashMode: Int?) {
        val flashIcon = when (flashMode) {
            ImageCapture.FLASH_MODE_AUTO -> R.drawable.flash_auto
            ImageCapture.FLASH_MODE_ON -> R.drawable.flash
            ImageCapture.FLASH_MODE_OFF -> R.drawable.flash_off
            else -> {
                Log.e(TAG, "Failed to change flash mode drawable.")
                return
            }
        }
        button.setImageDrawable(ContextCompat.getDrawable(context, flashIcon))
    }

    companion object {
        private val TAG = FlashModeListener::class.qualifiedName
    }

}
