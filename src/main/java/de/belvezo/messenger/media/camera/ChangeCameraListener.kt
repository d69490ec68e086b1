/*
 * On click, switches the camera through CameraXController and passes the returned selector to the
 * flash listener, which hides or refreshes the flash button to match.
 */
package de.belvezo.messenger.media.camera

import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView

import de.belvezo.messenger.media.camera.controller.CameraXController

class ChangeCameraListener(
    val activity: AppCompatActivity,
    val preview: PreviewView,
    var flashModeListener: FlashModeListener
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Clicks from views other than an ImageView are ignored.
        if (v !is ImageView) {
            return
        }
        flashModeListener.changeCamera(CameraXController.changeCamera(activity, preview))
    }
}
