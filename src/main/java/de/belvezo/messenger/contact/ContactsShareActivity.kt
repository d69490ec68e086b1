/*
 * Builds share messages from an outside ACTION_SEND or ACTION_SEND_MULTIPLE intent. Each shared
 * stream URI is copied into a cache file chosen by its MIME type, and the cache file's URI goes
 * into the share message; a single share also carries the intent's text. Unlike the forward
 * activity, the base onCreate runs first and shareMessages is filled afterwards. Problems are
 * reported by toast, and the activity finishes when nothing usable is left to share.
 */
package de.belvezo.messenger.contact

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import de.belvezo.messenger.R
import de.belvezo.messenger.contact.model.ShareMessage
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.ToastUtil
import de.belvezo.messenger.util.UriUtil
import java.io.File
import java.io.IOException
import timber.log.Timber

/**
 * Share messages with contact.
 */
class ContactsShareActivity : AbstractShareActivity() {
    override fun getSuccessText(): Int =
        if (shareMessages.size > 1) R.string.success_messages_share else R.string.success_message_share

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val action = intent.action
        val type = intent.type
        // Intents without a type or action, or with any other action, add no messages.
        if (type != null && action != null) {
            if (action == Intent.ACTION_SEND) {
                prepareSingle(intent, type)
            } else if (action == Intent.ACTION_SEND_MULTIPLE) {
                prepareMultiple(intent, type)
            }
        }
    }

    /**
     * Without an EXTRA_STREAM this yields a text-only message. Otherwise the message keeps the
     * text and takes the URI and MIME type of the cached copy.
     */
    private fun prepareSingle(intent: Intent, type: String?) {
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        val message = ShareMessage(text)

        val sharedUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        if (sharedUri != null) {
            when (val result = saveToCache(sharedUri, type)) {
                is SaveToCacheResult.Error -> {
                    // File type is unsupported
                    ToastUtil.showLong(this, getString(R.string.file_not_supported, result.fileName))
                    finish()
                    return
                }
                is SaveToCacheResult.ShareMessageResult -> {
                    // The cached file's URI is used, not the original shared URI.
                    message.uriString = result.message.uriString
                    message.mimeType = result.message.mimeType
                }
                else -> {
                    // Operation failed. Exit.
                    ToastUtil.showShort(this, R.string.failed_share)
                    finish()
                    return
                }
            }
        }
        // Reached with text only, or with text plus the cached file.
        shareMessages.add(message)
    }

    /**
     * EXTRA_TEXT is not read here, and each URI is cached independently of the others.
     */
    private fun prepareMultiple(intent: Intent, type: String?) {
        val sharedUri = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        if (sharedUri != null) {
            // Only the last unsupported name is kept, because it is shown only when exactly one
            // file fails.
            var unsupportedFileTypeName = ""

            for (uri in sharedUri) {
                when (val result = saveToCache(uri, type)) {
                    is SaveToCacheResult.Error -> unsupportedFileTypeName = result.fileName
                    is SaveToCacheResult.ShareMessageResult -> shareMessages.add(result.message)
                    // A failed copy adds nothing, so it is counted as unsupported below.
                    null -> {}
                }
            }

            if (shareMessages.isEmpty()) {
                // Nothing to share. Exit.
                ToastUtil.showLong(this, R.string.files_not_supported)
                finish()
                return
            }

            // For example, 5 shared URIs with 3 collected messages give 2, which shows the count
            // toast instead of a file name.
            val numUnsupportedFiles = sharedUri.size - shareMessages.size
            if (numUnsupportedFiles > 0) {
                if (numUnsupportedFiles == 1) {
                    ToastUtil.showLong(this, getString(R.string.file_not_supported, unsupportedFileTypeName))
                } else {
                    ToastUtil.showLong(this, getString(R.string.number_of_files_not_supported, numUnsupportedFiles))
                }
            }
        }
    }

    /**
     * Derives a file name and MIME type from the URI scheme and picks a cache file by type. It
     * then copies the content and returns a result only if the copy exists afterwards. An
     * IOException or a missing file gives null.
     */
    private fun saveToCache(contentUri: Uri, type: String?): SaveToCacheResult? {
        try {
            var file: File?
            val mimeType: String?
            val fileName: String?

            val scheme = contentUri.scheme
            when {
                // With no scheme there is no name, and the type falls back to the intent's type.
                scheme == null ->  {
                    fileName = null
                    mimeType = type
                }
                scheme == ContentResolver.SCHEME_FILE -> {
                    val path = contentUri.path
                    if (path != null) {
                        val sourceFile = File(path)
                        // For file URIs the name and type come from the file itself, and the
                        // intent's type is ignored.
                        fileName = lastPathSegment(sourceFile.name)
                        mimeType = MimeType.getMimeType(sourceFile)
                    } else {
                        fileName = null
                        mimeType = type
                    }
                }
                scheme == ContentResolver.SCHEME_CONTENT -> {
                    val displayName = UriUtil.getFileName(this, contentUri)
                    fileName = displayName?.let { lastPathSegment(it) }
                    // The provider's type is used only when a display name was resolved. Otherwise
                    // the intent's type is used.
                    mimeType = if (displayName != null) contentResolver.getType(contentUri) else type
                }
                else -> {
                    fileName = null
                    mimeType = type
                }
            }

            val fileSystemService = ServiceManager.getInstance().fileSystemService
            // The order matters: GIF is tested before the general image check. The voice check
            // looks at the file name and runs before the audio check, and anything left over
            // becomes a document.
            when {
                // Check if Share source is GIF
                MimeType.isGif(mimeType) -> file = fileSystemService.createGifShareCacheFile(fileName, mimeType)
                // Check if Share source is Image
                MimeType.isImage(mimeType) -> file = fileSystemService.createImageShareCacheFile(fileName, mimeType)
                // Check if Share source is Video
                MimeType.isVideo(mimeType) -> file = fileSystemService.createVideoShareCacheFile(fileName, mimeType)
                // Check if Share source is voice message
                MimeType.isVoiceAudioFile(fileName) -> file = fileSystemService.createVoiceAudioShareCacheFile(fileName, mimeType)
                // Check if Share source is Audio
                MimeType.isAudio(mimeType) -> file = fileSystemService.createAudioShareCacheFile(fileName, mimeType)
                else -> file = fileSystemService.createDocumentShareCacheFile(fileName, mimeType)
            }
            // The file may be null here, and the existence check below decides the outcome.
            UriUtil.saveToFile(this, contentUri, file)
            file?.let {
                if (it.exists()) {
                    // The returned message has no text, only the cache file URI and the MIME type.
                    return SaveToCacheResult.ShareMessageResult(ShareMessage(Uri.fromFile(file), mimeType))
                }
            }
        } catch (e: IOException) {
            // The caller sees null and treats this as a failed share.
            Timber.tag(TAG).e(e, "Failed to save image to cache.")
        }
        return null
    }

    /**
     * Strips directories written with either slash style: "a/b\c.jpg" gives "c.jpg". An empty
     * result, "." or ".." becomes null.
     */
    private fun lastPathSegment(name: String): String? {
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base.isEmpty() || base == "." || base == "..") null else base
    }

    /**
     * The outcomes of saveToCache, with null standing for a failed copy.
     */
    sealed class SaveToCacheResult {
        data class ShareMessageResult(val message: ShareMessage) : SaveToCacheResult()
        data class Error(val fileName: String) : SaveToCacheResult()
    }

    companion object {
        private const val TAG = "ContactsShareActivity"
    }
}
