/*
 * Shows one image full screen with pinch zoom, taking it from intent extras either as raw bytes or
 * as a Uri, optionally reshaping it by an ImageStyle, and lets the user share it. onCreate decodes
 * and styles the bitmap, then initTransition sets up shared-element transitions. These swap
 * between the styled bitmap and the unstyled decode when the animation ends on entry and when it
 * starts on return. Sharing reuses the incoming Uri when there is one; otherwise the bytes are
 * written to a file under the cache directory, exposed through FileProvider, and that file is
 * deleted in onDestroy. Every input is read from the intent again each time it is needed.
 */
package de.belvezo.messenger.media.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.transition.Transition
import android.transition.TransitionInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.github.chrisbanes.photoview.PhotoView
import de.belvezo.messenger.media.R
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.media.util.InsetsUtil
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils

class PhotoViewActivity : AppCompatActivity() {

    /**
     * Intent extra keys; IMAGE_STYLE holds the name of an ImageStyle constant as a String, which
     * is turned back into the enum with valueOf.
     */
    companion object {
        const val IMAGE_URI = "IMAGE_URI"
        const val IMAGE_DATA = "IMAGE_DATA"
        const val IMAGE_NAME = "IMAGE_NAME" // is only used for sharing
        const val IMAGE_STYLE = "IMAGE_STYLE"
    }

    /**
     * Set by each share of byte data; a later share replaces the reference, so onDestroy deletes
     * only the most recent file.
     */
    private var cachedSharedFile: File? = null
    private lateinit var photoView: PhotoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_view)
        window.statusBarColor = resources.getColor(android.R.color.black, null)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        InsetsUtil.applyToolbarInsets(toolbar)

        getWindow().navigationBarColor = Color.BLACK
        getWindow().decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        photoView = findViewById(R.id.photo_view)
        // Zoom is kept between the fitted size and four times that size.
        photoView.minimumScale = 1f
        photoView.maximumScale = 4f

        val imageData: ByteArray? = imageData
        val imageUri: Uri? = imageUri

        // With neither extra present, the activity stays open on an empty view and no
        // shared-element transitions are installed.
        if (imageUri == null && imageData == null) {
            Toast.makeText(this, R.string.no_image, Toast.LENGTH_LONG).show()
            return
        }

        try {
            // Byte data takes priority when both extras are present; the Uri path goes through
            // getRotatedBitmap instead.
            val bitmap = if (imageData != null)
                BitmapUtil.createBitmap(imageData)
            else if (imageUri != null)
                BitmapUtil.getRotatedBitmap(this, imageUri)
            else
                null

            if (null != bitmap) {
                // finalBitmap starts from the converted bitmap and is replaced by the styled
                // result, while bitmap is kept unstyled for initTransition.
                var finalBitmap = BitmapUtil.convertToSoftwareBitmap(bitmap)

                // A missing IMAGE_STYLE extra reaches the null branch and throws, and an unknown
                // name throws from valueOf; neither is an IOException, so the catch below does not
                // handle them.
                when (getImageStyle()) {
                    ImageStyle.ROUNDED_TOP_CORNERS -> {
                        finalBitmap = BitmapUtil.createRoundedBitmap(finalBitmap, 10f, true)
                    }
                    ImageStyle.ROUNDED_CORNERS -> {
                        finalBitmap = BitmapUtil.createRoundedBitmap(finalBitmap, 10f)
                    }
                    ImageStyle.CIRCLE -> {
                        finalBitmap = BitmapUtil.createCircleBitmap(finalBitmap)
                    }
                    ImageStyle.DEFAULT -> {}
                    null -> throw java.lang.IllegalArgumentException("no image style available.")
                }

                // The styled bitmap is shown first so the enter animation runs on it; the enter
                // listener swaps in the unstyled decode afterwards.
                photoView.setImageBitmap(finalBitmap)
                initTransition(finalBitmap, bitmap)
            }

        } catch (e: IOException) {
            // Only IOExceptions from decoding end here, and the view then stays empty.
            Toast.makeText(this, R.string.error_opening_image, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * srcBitmap is the styled image and squareBitmap is the unstyled decode. Both transitions are
     * the platform move transition with the same 300 ms duration and easing, and they differ only
     * in which bitmap their listener shows.
     */
    private fun initTransition(srcBitmap: Bitmap, squareBitmap: Bitmap) {
        val enterTransition = TransitionInflater.from(this)
            .inflateTransition(android.R.transition.move)
        enterTransition.duration = 300
        enterTransition.interpolator = AccelerateDecelerateInterpolator()

        val returnTransition = TransitionInflater.from(this)
            .inflateTransition(android.R.transition.move)
        returnTransition.duration = 300
        returnTransition.interpolator = AccelerateDecelerateInterpolator()

        // after entering, show the unstyled bitmap
        enterTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
            }
            override fun onTransitionEnd(transition: Transition) {
                photoView.setImageBitmap(squareBitmap)
            }
            override fun onTransitionCancel(transition: Transition) {
            }
            override fun onTransitionPause(transition: Transition) {
            }
            override fun onTransitionResume(transition: Transition) {
            }
        })

        // on return, switch back to the styled bitmap
        returnTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
                photoView.setImageBitmap(srcBitmap)
            }
            override fun onTransitionEnd(transition: Transition) {
            }
            override fun onTransitionCancel(transition: Transition) {
            }
            override fun onTransitionPause(transition: Transition) {
            }
            override fun onTransitionResume(transition: Transition) {
            }
        })

        // These are installed only on the successful-decode path, so the bitmap swaps never happen
        // when decoding fails or no image was given.
        window.sharedElementEnterTransition = enterTransition
        window.sharedElementReturnTransition = returnTransition
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the file from the last byte-data share is removed; sharing an incoming Uri leaves
        // nothing to delete.
        if (null != cachedSharedFile) {
            cachedSharedFile?.delete()
        }
        photoView.setOnTouchListener(null)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_photo_view, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        // Home runs the return transition through supportFinishAfterTransition, so the styled
        // bitmap is shown again before the activity closes.
        if (itemId == android.R.id.home) {
            supportFinishAfterTransition()
        } else if (itemId == R.id.share) {
            shareImage()
        }
        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item)
    }

    private fun getImageName(): String? {
        return intent.getStringExtra(IMAGE_NAME)
    }

    private val imageUri: Uri?
        get() {
            // Any parcelable under IMAGE_URI that is not a Uri is treated as absent.
            val uri = intent.getParcelableExtra<Parcelable>(IMAGE_URI)
            if (uri is Uri) {
                return uri
            }
            return null
        }

    private val imageData: ByteArray?
        get() = intent.getByteArrayExtra(IMAGE_DATA)

    private fun getImageStyle(): ImageStyle? {
        val imageStyle = intent.getStringExtra(IMAGE_STYLE)
        return if (imageStyle != null) {
            // valueOf needs the exact constant name; for example, "CIRCLE" works but "circle"
            // throws.
            ImageStyle.valueOf(imageStyle)
        } else {
            null
        }
    }

    private fun shareImage() {
        // An incoming Uri is shared as is; a cache file is written only for byte data with no Uri,
        // and only when IMAGE_NAME is set.
        var uri: Uri? = imageUri
        if (uri == null && getImageName() != null) {
            val imageName = getImageName()
            // A name that resolves outside the cache directory yields null, and the share is
            // dropped without any message.
            cachedSharedFile = if (imageName != null) resolveCacheFile(imageName) else null
            if (cachedSharedFile == null) {
                return
            }

            // IMAGE_DATA must be present here whenever IMAGE_URI is absent and IMAGE_NAME is set,
            // or the !! throws.
            val inputStream = ByteArrayInputStream(imageData!!)
            // Writes the bytes under the given name, overwriting any earlier file with that name.
            FileUtils.copyInputStreamToFile(inputStream, cachedSharedFile)

            // Other apps read the cache file through the app's FileProvider, whose authority is
            // the package name.
            uri = FileProvider.getUriForFile(this, packageName, cachedSharedFile!!)
        }

        // With no Uri and no name, uri stays null and the chooser is still started with a null
        // EXTRA_STREAM.
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "image/*"
        // The read grant lets the receiving app open the FileProvider content Uri.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri as Parcelable?)
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_picture)))
    }

    /**
     * Canonical paths resolve ".." before the prefix check. For example, with cache dir /c,
     * "a.jpg" gives /c/a.jpg and is returned, while "../a.jpg" gives /a.jpg and returns null.
     * Adding the separator also rejects a sibling such as /cache2 when the base is /cache.
     */
    private fun resolveCacheFile(name: String): File? {
        val base = cacheDir.canonicalFile
        val file = File(base, name).canonicalFile
        return if (file.path.startsWith(base.path + File.separator)) file else null
    }
}
