/*
 * Decodes images from byte arrays, files, paths, drawable resources and content URIs into bitmaps.
 * It can rotate or mirror them by their EXIF orientation, crop them to rounded or circular shapes,
 * scale them to a bound and re-encode them as JPEG, PNG or WEBP bytes or files. Thumbnail, scaling
 * and rotation calls decode a bitmap, transform it, and funnel it into the private compress, which
 * picks the codec from the MIME type. Several steps recycle their input bitmap: compress,
 * createCircleBitmap and createImageThumb with a bitmap. A bitmap passed to them must not be drawn
 * or reused afterwards.
 */
package de.belvezo.messenger.media.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URI

import kotlin.jvm.JvmStatic
import kotlin.math.min

import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

object BitmapUtil {

    val TAG: String = BitmapUtil::class.java.simpleName

    const val LOW_QUALITY = 20
    /**
     * Quality used for every internal re-encode; PNG output is lossless, so Bitmap.compress
     * ignores the value for that format.
     */
    private const val HIGH_QUALITY = 100

    /**
     * Returns null both for a null array and when BitmapFactory cannot decode the bytes.
     */
    fun createBitmap(image: ByteArray?): Bitmap? {
        return image?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }

    @Nullable
    @JvmStatic
    @Throws(IOException::class)
    fun createBitmap(image: File?): Bitmap? {
        // Reads the whole file into memory first and then decodes it as a byte array, so the file
        // size bounds the memory needed; a null file yields null.
        return image?.let {
            ByteArrayOutputStream().use { oS ->
                FileUtils.copyFile(image, oS)
                createBitmap(oS.toByteArray())
            }
        }
    }

    @JvmStatic
    fun createBitmap(context: Context, resourceId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, resourceId)

        if (drawable is BitmapDrawable) {
            // A copy is returned: the drawable's own bitmap is shared through the resource cache,
            // and callers such as createCircleBitmap recycle what they get.
            return drawable.bitmap.copy(drawable.bitmap.config, true)
        }

        // Non-bitmap drawables are rasterized at their intrinsic size; when the resource yields no
        // drawable, an empty 1x1 bitmap is returned instead.
        val bitmap = Bitmap.createBitmap(
            drawable?.intrinsicWidth ?: 1,
            drawable?.intrinsicHeight ?: 1,
            Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        // The bounds must be set before drawing, or the drawable renders into a zero-sized area
        // and the bitmap stays transparent.
        drawable?.setBounds(0, 0, canvas.width, canvas.height)
        drawable?.draw(canvas)

        return bitmap
    }

    @JvmStatic
    @Nullable
    fun createBitmap(context: Context, imageUri: URI): Bitmap? {
        val uri = Uri.parse(imageUri.toString())

        try {
            // A null stream from the resolver decodes to null rather than throwing; any exception
            // from opening or decoding is logged and turned into null.
            context.contentResolver.openInputStream(uri).use {
                return BitmapFactory.decodeStream(it)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create bitmap from uri: $imageUri", e)
            return null
        }
    }

    @Nullable
    fun createBitmap(imagePath: String?): Bitmap? {
        return imagePath?.let { BitmapFactory.decodeFile(imagePath) }
    }

    @Nullable
    @Throws(IOException::class)
    fun createBitmap(context: Context, uri: Uri?): Bitmap? {
        uri ?: return null
        val image: Bitmap

        // On P and newer, as Environment.isMinSdkVersion decides, decoding goes through
        // ImageDecoder; older releases take the BitmapFactory path below.
        if (Environment.isMinSdkVersion(Build.VERSION_CODES.P)) {
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            // ImageDecoder applies the EXIF orientation itself.
            image = ImageDecoder.decodeBitmap(source)

            return image
        }

        // The content is opened twice, once to read the EXIF rotation and once to decode, because
        // the EXIF reader consumes its stream.
        val degrees = getDegrees(context, uri)
        val stream = context.contentResolver.openInputStream(uri)
        val decoded = BitmapFactory.decodeStream(stream)

        stream?.close()

        image = decoded ?: return null

        val matrix = Matrix()
        matrix.postRotate(degrees)

        // A rotation of 0 still runs through createBitmap with an identity matrix; for 90 or 270
        // degrees width and height swap, e.g. 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
    }

    /**
     * Maps only the three rotation orientations to degrees; mirrored, normal, unknown or
     * unreadable orientations, and a null stream, all give 0.
     */
    @Throws(IOException::class)
    private fun getDegrees(context: Context, uri: Uri): Float {
        val stream = context.contentResolver.openInputStream(uri) ?: return 0f

        stream.use {
            return when (ExifInterface(it).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        }
    }

    /**
     * Produces a mutable ARGB_8888 copy, which can be drawn on with a Canvas or have its pixels
     * read. A hardware-backed bitmap, such as ImageDecoder may return, allows neither.
     */
    @NonNull
    fun convertToSoftwareBitmap(@NonNull bitmap: Bitmap): Bitmap {
        return bitmap.copy(
            Bitmap.Config.ARGB_8888,
            true)
    }

    /**
     * Draws the source through a clamped BitmapShader onto a same-sized ARGB_8888 canvas, so
     * pixels outside the rounded shape stay transparent. The source bitmap is not recycled.
     */
    @NonNull
    fun createRoundedBitmap(@NonNull bitmap: Bitmap, cornerRadius: Float, roundTopCorners: Boolean = false): Bitmap {
        val output: Bitmap
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val width = bitmap.width
        val height = bitmap.height

        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(output)
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        return if (roundTopCorners) {
            val path = Path()
            // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the two top corners get cornerRadius and the bottom stays square.
            val radii = floatArrayOf(
                cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, 0f, 0f, 0f, 0f)

            path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()),
                radii,
                Path.Direction.CW)
            canvas.drawPath(path, paint)

            output
        } else {
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()),
                cornerRadius,
                cornerRadius,
                paint)

            output
        }
    }

    @Nullable
    @JvmStatic
    fun createCircleBitmapDrawable(context: Context, resourceId: Int): BitmapDrawable? {
        return createCircleBitmapDrawable(createBitmap(context, resourceId))
    }

    @Nullable
    @JvmStatic
    fun createCircleBitmapDrawable(context: Context, uri: URI): BitmapDrawable? {
        return createCircleBitmapDrawable(createBitmap(context, uri))
    }

    @Nullable
    private fun createCircleBitmapDrawable(@Nullable bitmap: Bitmap?): BitmapDrawable? {
        return bitmap?.let {
            val circleBitmap = createCircleBitmap(bitmap)

            return BitmapDrawable(circleBitmap)
        }
    }

    @NonNull
    @JvmStatic
    fun createCircleBitmap(@NonNull bitmap: Bitmap): Bitmap {
        val circleBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888)

        val canvas = Canvas(circleBitmap)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true

        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawOval(rectF, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        // The input is recycled here, which is why createBitmap(context, resourceId) hands out a
        // copy instead of the resource's own bitmap.
        bitmap.recycle()

        return circleBitmap
    }

    /**
     * Decodes the GIF through Glide as a single bitmap at its original size, skipping Glide's disk
     * cache, and returns PNG bytes; any failure is logged and yields null.
     */
    fun createImageThumbFromGif(context: Context, gifFile: File): ByteArray? {
        try {
            val future = Glide
                .with(context)
                .asBitmap()
                .load(gifFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

            // Blocks the calling thread until Glide finishes loading.
            val bitmap = future.get()
            val outputStream = ByteArrayOutputStream()

            outputStream.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, HIGH_QUALITY, it)
            }

            return outputStream.toByteArray()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create thumb from gif file: ${gifFile.absolutePath}", e)
        }

        return null
    }

    // region Thumbnail

    @Throws(IOException::class)
    fun createImageThumb(
        context: Context,
        file: File,
        mimeType: String?,
        thumbSize: Int,
        quality: Int): ByteArray? {

        // Scales and crops the decoded file into a square thumbnail and encodes it to bytes. It
        // then decodes those bytes again so the EXIF orientation read from the original file can
        // be applied before the final encode.
        val thumb = createImageThumb(createBitmap(file), mimeType, thumbSize, quality)
        val uri = Uri.fromFile(file)

        return compress(exif(context, uri, createBitmap(thumb)), mimeType, quality)
    }

    @Throws(IOException::class)
    fun createImageThumb(bitmap: Bitmap?, mimeType: String?, thumbSize: Int, quality: Int): ByteArray? {
        return bitmap?.let {
            // extractThumbnail center-crops to thumbSize x thumbSize and, with
            // OPTIONS_RECYCLE_INPUT, recycles the passed bitmap; compress then recycles the
            // thumbnail.
            val thumb = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
            return compress(thumb, mimeType, quality)
        }
    }

    @Throws(IOException::class)
    fun createVideoThumb(
        @NonNull videoFile: File,
        thumbSize: Int,
        quality: Int): ByteArray? {

        val retriever = MediaMetadataRetriever()

        try {
            retriever.setDataSource(videoFile.path)

            // Uses the sync frame nearest the start of the video and always encodes as JPEG; if no
            // frame can be extracted, createImageThumb receives null and returns null.
            return createImageThumb(retriever.getFrameAtTime(
                0,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC),
                "image/jpeg",
                thumbSize,
                quality)
        } finally {
            retriever.release()
        }
    }

    // endregion

    // region Compress

    @Nullable
    @Throws(IOException::class)
    private fun scaleBitmap(
        @Nullable bitmap: Bitmap?,
        @NonNull mimeType: String,
        maxImageSize: Float): ByteArray? {

        return bitmap?.let {
            val width = bitmap.width.toFloat()
            val height = bitmap.height.toFloat()

            if (width > maxImageSize || height > maxImageSize) {
                val scale = min((maxImageSize / width).toDouble(), (maxImageSize / height).toDouble()).toFloat()
                // Scales by the tighter of the two ratios to keep the aspect ratio: 4000x3000 with
                // a bound of 1000 gives min(0.25, 0.333) = 0.25, so 1000x750. Images already
                // within the bound are re-encoded at their size.
                val scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true)

                return compress(scaled, mimeType, HIGH_QUALITY)
            }

            return compress(bitmap, mimeType, HIGH_QUALITY)
        }
    }

    /**
     * Decodes the full image only to compare its longer side against maxSize; returns true only
     * when it exceeds maxSize, and false when decoding fails.
     */
    @JvmStatic
    fun checkSize(
        @NonNull context: Context,
        @NonNull uri: URI,
        maxSize: Int): Boolean {

        val bitmap = createBitmap(context, uri)

        bitmap?.let {
            val width = bitmap.width.toFloat()
            val height = bitmap.height.toFloat()
            val size = if (width > height) width else height

            return size > maxSize
        }

        return false
    }

    @JvmStatic
    @Throws(IOException::class)
    fun scaleBitmap(
        @NonNull context: Context,
        @NonNull uri: URI,
        @NonNull mimeType: String,
        maxImageSize: Float): ByteArray? {

        val parsed = Uri.parse(uri.toString())
        val bitmap = createBitmap(context, parsed)

        bitmap?.let {
            val width = bitmap.width
            val height = bitmap.height

            // Already at the target size: return the original bytes unchanged
            if (maxImageSize == maxOf(width, height).toFloat()) {
                // If the resolver returns no stream, this branch is skipped and the image is
                // scaled and re-encoded like any other.
                val stream = context.contentResolver.openInputStream(parsed)

                stream?.let {
                    return it.use { iS ->
                        ByteArrayOutputStream().use { oS ->
                            IOUtils.copy(iS, oS)
                            return@use oS.toByteArray()
                        }
                    }
                }
            }

            // The bitmap is encoded by the private scaleBitmap, decoded again and encoded a second
            // time, both at HIGH_QUALITY; each compress recycles the bitmap it is given.
            val scaled = scaleBitmap(bitmap, mimeType, maxImageSize)
            val scaledBitmap = createBitmap(scaled)

            // The orientation was already applied when the bitmap was decoded from the URI.
            return compress(scaledBitmap, mimeType, HIGH_QUALITY)
        }

        return null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun rotateAndScale(
        @NonNull context: Context,
        @NonNull uri: URI,
        @NonNull mimeType: String,
        maxImageSize: Float): ByteArray? {

        val bitmap = createBitmap(context, uri)
        val parsed = Uri.parse(uri.toString())

        // This decode goes through BitmapFactory without any orientation handling, so exif applies
        // the rotation or mirroring before scaling to the bound.
        return scaleBitmap(exif(context, parsed, bitmap), mimeType, maxImageSize)
    }

    fun rotate(context: Context, file: File) {
        val bitmap = createBitmap(file)
        val uri = Uri.fromFile(file)

        val prepared = exif(context, uri, bitmap)

        // Overwrites the source file in place with the re-oriented image, encoded by the MIME type
        // MimeType derives from the file; an unsupported type leaves the file untouched.
        compress(prepared, file, MimeType.getMimeType(file), HIGH_QUALITY)
    }

    @Nullable
    @Throws(IOException::class)
    private fun exif(@NonNull context: Context, @NonNull uri: Uri, @Nullable targetBitmap: Bitmap?): Bitmap? {
        // Returns null for a null bitmap. If the URI yields no stream, the bitmap is returned as
        // decoded, treated as normal orientation.
        targetBitmap ?: return null

        val stream = context.contentResolver.openInputStream(uri)
        var exif: ExifInterface? = null

        stream?.let {
            exif = stream.use { s -> ExifInterface(s) }
        }

        val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) ?: ExifInterface.ORIENTATION_NORMAL

        if (orientation == ExifInterface.ORIENTATION_NORMAL) {
            return targetBitmap
        }

        val mirrorY = Matrix()

        // Handles the three rotations and the two plain mirrors. Other orientation values leave
        // the matrix at identity, so no transform is applied.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> mirrorY.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> mirrorY.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> mirrorY.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> mirrorY.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> mirrorY.postScale(1f, -1f)
        }

        return Bitmap.createBitmap(targetBitmap, 0, 0, targetBitmap.width, targetBitmap.height, mirrorY, true)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun compress(src: File, target: File?, mimeType: String?, quality: Int) {
        // A file that cannot be decoded gives a null bitmap, which makes the next call return
        // without writing target.
        val bitmap = createBitmap(src.path)
        compress(bitmap, target, mimeType, quality)
    }

    @Throws(IOException::class)
    fun compress(bitmap: Bitmap?, target: File?, mimeType: String?, quality: Int) {
        // Returns without writing when there is nothing to encode or the MIME type has no codec.
        // Otherwise commons-io writes the bytes to target, replacing any existing content.
        val bytes = compress(bitmap, mimeType, quality) ?: return

        ByteArrayInputStream(bytes).use {
            FileUtils.copyInputStreamToFile(it, target)
        }
    }

    @Nullable
    private fun compress(bitmap: Bitmap?, mimeType: String?, quality: Int): ByteArray? {
        return bitmap?.let {
            try {
                ByteArrayOutputStream().use {
                    if (MimeType.isJPG(mimeType)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
                    } else if (MimeType.isPNG(mimeType) || MimeType.isGif(mimeType)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, quality, it)
                    } else if (MimeType.isWEBP(mimeType)) {
                        bitmap.compress(Bitmap.CompressFormat.WEBP, quality, it)
                    } else {
                        // Unsupported MIME types return null, yet the finally block below still
                        // recycles the bitmap.
                        return null
                    }

                    return it.toByteArray()
                }
            } finally {
                // Runs on every path, so callers must never use a bitmap after passing it here.
                bitmap.recycle()
            }
        }
    }

    // endregion

    fun getRotatedBitmap(@NonNull context: Context, @NonNull uri: URI): Bitmap? {
        val parsed = Uri.parse(uri.toString())
        return getRotatedBitmap(context, parsed)
    }

    /**
     * Decodes and reads EXIF from two separate streams of the same URI. Only SecurityException and
     * IOException are logged and turned into null; other exceptions propagate.
     */
    fun getRotatedBitmap(@NonNull context: Context, @NonNull uri: Uri): Bitmap? {
        var inputStream: InputStream? = null

        try {
            inputStream = context.contentResolver.openInputStream(uri)
            val bitmap = BitmapFactory.decodeStream(inputStream)

            val exifStream = context.contentResolver.openInputStream(uri)
            val exif = exifStream?.use { ExifInterface(it) }

            // The default 0 and mirrored orientations fall to the else branch, returning the
            // bitmap unrotated; a failed decode passes null through rotateBitmap, which returns
            // null.
            val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

            exifStream?.close()

            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bitmap, 270f)
                else -> bitmap
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "Access to file denied: ${e.message}")
            return null
        } catch (e: IOException) {
            Log.e(TAG, "File I/O error: ${e.message}")
            return null
        } finally {
            inputStream?.close()
        }
    }

    @Nullable
    private fun rotateBitmap(@Nullable bitmap: Bitmap?, degrees: Float): Bitmap? {
        bitmap ?: return null
        val matrix = Matrix()

        matrix.postRotate(degrees)

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @NonNull
    @JvmStatic
    fun createDrawable(context: Context, bitmap: Bitmap?): Drawable {
        // Passing the resources lets the drawable scale the bitmap by the display density.
        return BitmapDrawable(context.resources, bitmap)
    }

}
