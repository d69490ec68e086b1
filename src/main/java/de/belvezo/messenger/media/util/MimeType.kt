/*
 * Maps files, file names, URLs and MIME strings to MIME types. It sorts types into image, audio,
 * video and document, and picks drawable and string resources for them. The type checks compare
 * exact strings or the top-level prefix. getImageAndTextId builds on them to choose an icon and a
 * label, which getText and getImageAndComment read from its two-element array. For a file,
 * getMimeType also looks inside video files through VideoUtil.
 */
package de.belvezo.messenger.media.util

import android.content.Context
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.annotation.DrawableRes
import de.belvezo.messenger.media.R
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Locale
import org.apache.commons.io.FilenameUtils

object MimeType {
    val TAG: String = "MimeType"
    const val PNG_EXTENSION = ".png"
    const val JPG_EXTENSION = ".jpg"
    const val THREE_GP_EXTENSION = ".3gp"
    const val IMAGE_KEY = "image"
    const val TEXT_KEY = "text"
    const val TEXT = "text/plain"
    const val HTML = "text/html"
    const val PNG = "image/png"
    const val WEBP = "image/webp"
    const val JPEG = "image/jpeg"
    const val GIF = "image/gif"
    const val PDF = "application/pdf"
    const val ZIP = "application/zip"
    const val AUDIO = "audio"
    const val VIDEO = "video"
    const val IMAGE = "image"
    /**
     * Exposed as plain static fields to Java callers. The values are joined by create.
     */
    @JvmField
    val MP4: String = create(VIDEO, "mp4")
    @JvmField
    val MP2T: String = create(VIDEO, "MP2T")
    @JvmField
    val WEBM: String = create(VIDEO, "webm")
    @JvmField
    val X_MATROSKA: String = create(VIDEO, "x-matroska")

    val HEIC: String = create(IMAGE, "heic")
    const val WORD = "application/msword"
    const val EXCEL = "application/msexcel"
    const val POWER_POINT = "application/mspowerpoint"
    const val OPEN_WORD = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    const val OPEN_EXCEL = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    const val OPEN_POWER_POINT = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    const val JSON = "application/json"
    const val XHTML = "application/xhtml+xml"
    const val XML = "text/xml"
    @JvmStatic
    @Throws(IOException::class)
    fun getMimeType(file: File): String? {
        // Looks up the type from the lowercased extension only, so "CLIP.MP4" and "clip.mp4" give
        // the same result.
        val extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.name).lowercase(Locale.ROOT))
        // If a video file is no video file, replace video with audio
        if (isVideo(extension)) {
            try {
                // A file typed as video but without video content is reported as audio, so
                // "video/mp4" becomes "audio/mp4". If the check throws, the video type is kept.
                if (!VideoUtil.hasVideoContent(file)) return extension?.replace(VIDEO, AUDIO)
            } catch (exception: IOException) {
                Log.e(TAG, "Failed to check video content for file: " + file.absolutePath, exception)
            }
        }
        return extension
    }

    @Throws(IOException::class)
    fun getMimeType(uri: URI): String? {
        // File(URI) accepts only hierarchical file: URIs and throws IllegalArgumentException for
        // any other.
        return getMimeType(File(uri))
    }
    @JvmStatic
    @Throws(IOException::class)
    fun getMimeType(url: URL): String {
        // Returns the Content-Type header the connection reports. Only HTTP connections are
        // disconnected afterwards.
        val connection = url.openConnection()
        try {
            return connection.contentType
        } finally {
            (connection as? HttpURLConnection)?.disconnect()
        }
    }
    fun getMimeType(fileName: String): String? {
        // A name without a dot yields an empty extension, and "report.PDF" is looked up as "pdf".
        val extension = fileName
            .substringAfterLast('.', "")
            .lowercase()
        return MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension)
    }

    fun isJPG(mimeType: String?): Boolean {
        return mimeType != null && mimeType == JPEG
    }

    fun isPNG(mimeType: String?): Boolean {
        return mimeType != null && mimeType == PNG
    }

    fun isWEBP(mimeType: String?): Boolean {
        return mimeType != null && mimeType == WEBP
    }
    @JvmStatic
    fun isGif(mimeType: String?): Boolean {
        return mimeType != null && mimeType == GIF
    }
    fun isHeic(mimeType: String?): Boolean {
        return mimeType != null && mimeType == HEIC
    }
    @JvmStatic
    fun getExtensionByMimeType(mimeType: String?): String? {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }
    @JvmStatic
    fun isVoiceAudioFile(fileName: String?): Boolean {
        // Matches the whole name: VOICE, an optional hyphen, an optional underscore, an optional
        // SHARE_, eight digits, an underscore, six digits, then anything. For example,
        // "VOICE_SHARE_12345678_123456.3gp" matches.
        return fileName != null && fileName.matches(String.format("VOICE(-)?(_)?(SHARE_)?\\d{8}_\\d{6}.*", THREE_GP_EXTENSION).toRegex())
    }
    @JvmStatic
    fun isImage(mimeType: String?): Boolean {
        return mimeType != null && mimeType.startsWith(IMAGE)
    }
    @JvmStatic
    fun isAudio(mimeType: String?): Boolean {
        return mimeType != null && mimeType.startsWith(AUDIO)
    }
    @JvmStatic
    fun isVideo(mimeType: String?): Boolean {
        return mimeType != null && mimeType.startsWith(VIDEO)
    }
    @JvmStatic
    fun isDocument(mimeType: String?): Boolean {
        // Anything non-null that is not image, video or audio counts as a document, including text
        // and unknown types.
        return mimeType != null && !isImage(mimeType) && !isVideo(mimeType) && !isAudio(mimeType)
    }
    @JvmStatic
    @DrawableRes
    fun getImage(mimeType: String?): Int {
        if (mimeType != null) {
            // Needs an exact match, so a type with parameters such as a charset suffix falls
            // through to the generic document icon. Word, Excel and PowerPoint use one icon for
            // both their formats, and XHTML uses the XML icon.
            when (mimeType) {
                PDF -> return R.drawable.pdf
                ZIP -> return R.drawable.zip
                WORD -> return R.drawable.word
                OPEN_WORD -> return R.drawable.word
                EXCEL -> return R.drawable.excel
                OPEN_EXCEL -> return R.drawable.excel
                POWER_POINT -> return R.drawable.power_point
                OPEN_POWER_POINT -> return R.drawable.power_point
                HTML -> return R.drawable.html
                XHTML -> return R.drawable.xml
                XML -> return R.drawable.xml
            }
        }
        return R.drawable.document
    }
    @JvmStatic
    fun getText(context: Context, mimeType: String?, fileName: String?): String? {
        val imageAndText = getImageAndTextId(mimeType, fileName)
        if (imageAndText != null) {
            // Index 1 holds the string resource. A null MIME type gives null.
            return context.getString(imageAndText[1])
        }
        return null
    }
    @JvmStatic
    fun getImageAndComment(mimeType: String?, fileName: String?, comment: String?): MutableMap<String, Any?> {
        val result: MutableMap<String, Any?> = HashMap()
        val imageAndText = getImageAndTextId(mimeType, fileName)
        // The text entry is added only for a non-empty comment, and a null MIME type leaves the
        // map empty.
        if (imageAndText != null && imageAndText.isNotEmpty()) {
            @DrawableRes val imageId = imageAndText[0]
            result[IMAGE_KEY] = imageId
            if (comment != null) {
                if (comment.isEmpty()) {
                    return result
                }
                result[TEXT_KEY] = comment
            }
        }
        return result
    }

    fun getImageAndTextId(mimeType: String?, fileName: String?): IntArray? {
        var imageId: Int
        var text: Int
        if (mimeType != null) {
            // Order decides ties: a voice file name wins over any MIME type, and GIF is tested
            // before the general image prefix it also matches. Returns [drawable, string]. A null
            // MIME type returns null even for a voice file name.
            if (isVoiceAudioFile(fileName)) {
                imageId = R.drawable.ic_microphone_grey600_18dp
                text = R.string.voice_record
            } else if (isAudio(mimeType)) {
                imageId = R.drawable.ic_music_circle_grey600_18dp
                text = R.string.audio
            } else if (isGif(mimeType)) {
                imageId = R.drawable.ic_file_gif_box
                text = R.string.gif
            } else if (isImage(mimeType)) {
                imageId = R.drawable.ic_file_image_grey600_18dp
                text = R.string.image
            } else if (isVideo(mimeType)) {
                imageId = R.drawable.ic_video_grey600_18dp
                text = R.string.video
            } else {
                imageId = R.drawable.ic_file_document_grey600_18dp
                text = R.string.document
            }
            return intArrayOf(imageId, text)
        }
        return null
    }

    /**
     * Joins type and subtype with a slash, so create(VIDEO, "webm") gives "video/webm".
     */
    fun create(mediaType: String, subType: String): String {
        return "$mediaType/$subType"
    }
}
