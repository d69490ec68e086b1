/*
 * Runs a single shared CameraX session for a capture screen: it binds a preview, still capture and
 * video recording to an activity's lifecycle, and lets callers switch lens, cycle flash and
 * record. startCamera must come first, since it stores the activity that unbindAll,
 * getCameraProvider and startVideoRecord read from the lateinit field. bindCamera rebuilds every
 * use case on each start or lens change, and destroyCamera drops them and resets to the back lens.
 * An orientation listener keeps the capture rotation in step with how the device is held, and
 * output files get timestamped names in a directory the caller gives.
 */
package de.belvezo.messenger.media.camera.controller

import android.content.Context
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import de.belvezo.messenger.media.util.BitmapUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

object CameraXController {
    val TAG: String = javaClass.simpleName

    private lateinit var activity: AppCompatActivity

    private var orientationEventListener: OrientationEventListener? = null

    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * Video record events are delivered on this one thread, so the result callback of
     * startVideoRecord runs here rather than on the main thread.
     */
    private val videoExecutor = Executors.newSingleThreadExecutor()

    private lateinit var camera: Camera
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var recording: Recording? = null

    /**
     * Set by startVideoRecord and cleared by stopVideoRecord, so it follows those calls rather
     * than the Recording's own events.
     */
    var isVideoRecording = false
        private set

    fun startCamera(activity: AppCompatActivity, preview: PreviewView) {
        this.activity = activity

        val cameraProviderFuture = ProcessCameraProvider.getInstance(activity)

        // Runs on the main thread once the provider is ready; the result of get() is discarded
        // because bindCamera fetches the provider again through getCameraProvider.
        cameraProviderFuture.addListener({
            cameraProviderFuture.get()
            bindCamera(this.activity, preview)
        }, ContextCompat.getMainExecutor(activity))
    }

    /**
     * get() blocks until the provider future completes; after startCamera's listener has fired, it
     * is already done.
     */
    private fun getCameraProvider(): ProcessCameraProvider {
        return ProcessCameraProvider.getInstance(activity).get()
    }

    fun destroyCamera() {
        imageCapture = null
        videoCapture = null
        cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        // Nothing is bound when the camera never started, as when its permissions were refused.
        if (this::activity.isInitialized) {
            unbindAll()
        }
        orientationEventListener?.disable()
    }

    private fun unbindAll() {
        ProcessCameraProvider.getInstance(activity).get().unbindAll()
    }

    private fun bindCamera(activity: AppCompatActivity, preview: PreviewView) {
        // Clears any earlier binding so the new use cases replace the old ones instead of being
        // added next to them.
        unbindAll()

        val cameraPreview = Preview.Builder().build()
            .also { it.setSurfaceProvider(preview.surfaceProvider) }
        imageCapture = ImageCapture.Builder().build()

        val recorder = Recorder.Builder().setQualitySelector(QualitySelector.from(Quality.HIGHEST)).build()
        videoCapture = VideoCapture.withOutput(recorder)

        // rotate video and images, if the device is rotated
        orientationEventListener?.disable()
        // Any earlier listener is disabled above, so only one listener updates the rotation after
        // a rebind.
        orientationEventListener = object : OrientationEventListener(activity) {
            override fun onOrientationChanged(orientation: Int) {
                // Device orientation in degrees maps to the opposite Surface rotation: for example
                // 100 falls in 45..134 and gives ROTATION_270. An unknown orientation of -1, as
                // when the device lies flat, lands in else and gives ROTATION_0.
                val rotation = when(orientation) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }

                imageCapture?.targetRotation = rotation
                videoCapture?.targetRotation = rotation
            }
        }
        orientationEventListener?.enable()

        try {
            // On failure the error is only logged; camera keeps any earlier value, and
            // imageCapture and videoCapture still hold the new unbound instances.
            camera = getCameraProvider().bindToLifecycle(activity, cameraSelector, cameraPreview, imageCapture, videoCapture)
        } catch(exc: Exception) {
            Log.e(TAG, "Use case binding failed", exc)
        }
    }

    fun changeCamera(activity: AppCompatActivity, preview: PreviewView): CameraSelector {
        getCameraProvider().unbindAll()

        // Back switches to front, and any other selector, including front, switches back to back.
        cameraSelector = when(cameraSelector) {
            CameraSelector.DEFAULT_BACK_CAMERA -> CameraSelector.DEFAULT_FRONT_CAMERA
            else -> CameraSelector.DEFAULT_BACK_CAMERA
        }

        this.bindCamera(activity, preview)

        return cameraSelector
    }

    fun takePhoto(context: Context, directory: File, callback: (File?) -> Unit) {
        val imageCapture = imageCapture ?: return
        val photoFile = createFile(directory, isImage = true)

        val isFrontCamera = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA

        val options = ImageCapture.OutputFileOptions
            .Builder(photoFile)
            .setMetadata(ImageCapture.Metadata())
            .build()

        // Both callbacks run on the main thread; the saved file is first passed to
        // BitmapUtil.rotate and then handed to the caller, while a failure yields null.
        imageCapture.takePicture(options, ContextCompat.getMainExecutor(context), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                BitmapUtil.rotate(context, photoFile)

                callback(photoFile)
            }

            override fun onError(exc: ImageCaptureException) {
                Log.e(TAG, "Photo capture failed: ${exc.message}", exc)
                callback(null)
            }
        })
    }

    fun startVideoRecord(directory: File, callback: (File?) -> Unit) {
        val videoFile = createFile(directory, isImage = false)

        val outputOptions = FileOutputOptions.Builder(videoFile).build()

        isVideoRecording = true

        // When videoCapture is null, no recording starts, recording becomes null and callback is
        // never called.
        recording = videoCapture?.output?.prepareRecording(activity, outputOptions)
            ?.withAudioEnabled()
            ?.start(videoExecutor) {
                // Only the Finalize event ends a recording; start and status events are ignored.
                // The callback gets the file on success and null on error.
                if (it is VideoRecordEvent.Finalize) {
                    if (!it.hasError()) {
                        callback(videoFile)
                        return@start
                    }

                    Log.e(TAG, "Failed to create video: ${it.error}")
                    callback(null)
                } }
    }

    fun stopVideoRecord() {
        isVideoRecording = false
        // Stopping makes the recorder emit a Finalize event, which triggers the callback given to
        // startVideoRecord.
        recording?.stop()
    }

    fun getActiveFlashMode(): Int? {
        return imageCapture?.flashMode
    }

    fun changeFlashMode(): Int? {
        // Flash cycles OFF to ON, ON to AUTO and AUTO back to OFF; when imageCapture is null the
        // mode is null, so the else branch logs and returns null.
        val newFlashMode = when(imageCapture?.flashMode) {
            ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
            ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
            ImageCapture.FLASH_MODE_AUTO -> ImageCapture.FLASH_MODE_OFF
            else -> {
                Log.e(TAG, "Failed to change flash mode.")
                return null
            }
        }

        imageCapture?.flashMode = newFlashMode

        return newFlashMode
    }

    fun isFlashAvailable(): Boolean {
        // Returns false until at least one bind has succeeded, because camera is lateinit.
        if (!this::camera.isInitialized) return false
        return camera.cameraInfo.hasFlashUnit()
    }

    private fun createFile(directory: File, isImage: Boolean): File {
        // The name has one-second resolution, so two captures of the same kind within one second
        // produce the same path.
        val currentDateAndTime = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date())
        val fileName = if (isImage) "IMG_${currentDateAndTime}.jpg" else "VID_${currentDateAndTime}.mp4"
        return File(directory, fileName)
    }
}
