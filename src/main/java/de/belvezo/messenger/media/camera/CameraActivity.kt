/*
 * Full-screen camera screen that returns a captured result to its caller. onCreate starts CameraX
 * through CameraXController once camera, audio and, on older versions, storage permissions are
 * granted; otherwise it asks for them, and the permission callback then starts the camera or
 * closes the screen. It wires up the record, flash, camera-switch and close buttons, and hands the
 * flash listener to the switch listener so the flash button follows the active camera. A screen
 * launched while recording can return RESULT_OK with data, which is forwarded to the caller. Audio
 * focus is stopped on create and resumed on destroy.
 */
package de.belvezo.messenger.media.camera

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import de.belvezo.messenger.media.R
import de.belvezo.messenger.media.camera.controller.CameraXController
import de.belvezo.messenger.media.util.AudioFocusManager
import de.belvezo.messenger.media.util.Environment

import java.io.File

class CameraActivity : AppCompatActivity() {

    private lateinit var preview: PreviewView
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity starts; a cancelled or data-less result keeps the camera open.
     */
    private val previewLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK && it.data != null) {
            setResult(Activity.RESULT_OK, it.data)
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        // preview must be set before startCamera, here or in the permission callback, uses it.
        preview = findViewById(R.id.camera_preview)

        // Start CameraX
        if (allPermissionsGranted()) {
            CameraXController.startCamera(this, preview)
        } else {
            ActivityCompat.requestPermissions(
                this, getRequiredPermissions(), PERMISSION_REQUEST_CODE
            )
        }

        // The cast throws if the caller did not supply the directory extra, because a missing
        // extra comes back as null.
        val saveFolder = intent.getSerializableExtra(IntentParamKey.directory) as File
        val showPreview = intent.getBooleanExtra(IntentParamKey.showPreview, false)
        findViewById<ImageView>(R.id.record_button).setOnTouchListener(
            RecordListener(this, previewLauncher, saveFolder, showPreview)
        )
        // The listener is kept so ChangeCameraListener can update the flash button after a switch.
        val flashModeListener = findViewById<ImageView>(R.id.flash_button).let {
            FlashModeListener(this, it).also { listener -> it.setOnClickListener(listener) }
        }
        findViewById<ImageView>(R.id.camera_front_button).setOnClickListener(
            ChangeCameraListener(this, preview, flashModeListener)
        )
        findViewById<ImageView>(R.id.close_button).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        // Paired with AudioFocusManager.resume in onDestroy.
        AudioFocusManager.stop(this)
    }

    private fun allPermissionsGranted() = getRequiredPermissions().all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The same list feeds both the check and the request, so they cannot diverge.
     */
    private fun getRequiredPermissions(): Array<String> {
        val permissions = mutableListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )

        // Add storage permission for older Android versions
        if (Environment.isMaxSdkVersion(Build.VERSION_CODES.P)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return permissions.toTypedArray()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // All permissions are checked again instead of reading grantResults; any denial
                // finishes the activity without a result, so the caller gets RESULT_CANCELED.
                if (allPermissionsGranted()) {
                    CameraXController.startCamera(this, preview)
                } else {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the camera when the screen goes away, together with restoring audio focus.
        CameraXController.destroyCamera()
        AudioFocusManager.resume()
    }

    /**
     * Reapplied on every resume so the immersive layout returns after another screen was shown on
     * top.
     */
    override fun onResume() {
        super.onResume()
        // Fullscreen mode
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    companion object {
        /**
         * Only has to match the value checked in onRequestPermissionsResult.
         */
        private const val PERMISSION_REQUEST_CODE = 1
    }

}
