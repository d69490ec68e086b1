/*
 * Builds and launches an Android share chooser for the selected messages. The sharedMessages
 * override vets the selection inherited from the base command, and it returns an empty list for
 * combinations that cannot go in one share. execute then joins the remaining texts, resolves a
 * content URI for each media message, picks a single or multiple send intent, grants read access
 * on those URIs and starts the chooser. Any exception on the intent path is logged and reported
 * with a toast rather than propagated.
 */
package de.belvezo.messenger.command

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import de.belvezo.messenger.R
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.MediaFileUtil
import de.belvezo.messenger.util.ToastUtil
import timber.log.Timber

class ShareCommand(context: Context) : AbstractShareCommand(context) {
    override val sharedMessages: List<Message>
        get() {
            // The three counts below split the selection into disjoint groups; messages with
            // neither text nor media fall into none of them.
            val messages = super.sharedMessages
            val textMessages = messages.stream()
                .filter { m: Message -> m.hasText() && !m.hasMedia() }.count()
            val mediaMessages = messages.stream()
                .filter { m: Message -> !m.hasText() && m.hasMedia() }.count()
            val textWithMediaMessages = messages.stream()
                .filter { m: Message -> m.hasText() && m.hasMedia() }.count()

            // text-only messages and media-only messages cannot be shared together
            if (textMessages >= 1 && mediaMessages >= 1) {
                return emptyList()
            }

            // a text-with-media message cannot be shared together with other messages
            if (textWithMediaMessages == 1L && messages.size > 1) {
                return emptyList()
            }
            // Entered whenever at least one message is not text-only, that is, it has media or has
            // neither text nor media.
            if (messages.stream().anyMatch { obj: Message -> !(obj.hasText() && !obj.hasMedia()) }) {
                val mediaMessagesList = messages.filter { obj: Message -> obj.hasMedia() }
                // With exactly one media message its caption can travel as EXTRA_TEXT, so only
                // zero or several media messages are checked for captions.
                if (mediaMessagesList.size != 1) {
                    // several media messages cannot be shared together with a caption
                    val hasCaptionGreaterEqualsThanOne = mediaMessagesList.any { message: Message ->
                        !message.text.isNullOrEmpty()
                    }
                    if (hasCaptionGreaterEqualsThanOne) {
                        return emptyList()
                    }
                }
            }
            return messages
        }

    override fun execute() {
        val uriList: MutableList<Pair<Uri, String?>> = ArrayList()
        // Read once, so an empty vetted list leads to no text and no URIs.
        val sharedMessages = sharedMessages
        // Texts and captions are trimmed, blanks are dropped and the rest are separated by blank
        // lines; an all-blank result becomes null so the branch below can test for text.
        val text = sharedMessages
            .mapNotNull { obj: Message -> obj.text?.trim() }
            .filter { text: String -> text.isNotEmpty() }
            .joinToString("\n\n")
            .ifEmpty { null }

        sharedMessages
            .stream()
            .filter { obj: Message -> obj.hasMedia() }
            .forEach { m: Message ->
                val uri = createUri(m)
                // Media whose URI cannot be resolved are left out of the share without notice.
                if (uri != null) {
                    uriList.add(Pair(uri, m.mimeType))
                }
            }
        try {
            val intent: Intent
            // Any text, or exactly one URI, fits a single ACTION_SEND; three uncaptioned images,
            // for example, go to ACTION_SEND_MULTIPLE instead.
            if (text != null || uriList.size == 1) {
                val uri = uriList.firstOrNull()?.first
                val type = uriList.firstOrNull()?.second
                intent = createActionShareIntent(text, uri, type)
            } else {
                intent = createMultipleShareIntent(
                    ArrayList(
                        uriList.map { it.first }
                    )
                )
            }
            // The message count is passed as the format argument for the singular or plural
            // chooser title.
            val title = context.resources.getString(
                if ((sharedMessages.size == 1)) R.string.share_message else R.string.share_messages,
                sharedMessages.size
            )
            val intentChooser = Intent.createChooser(intent, title)
            // Permissions are granted before the chooser starts so that receiving apps can read
            // the URIs when they open them.
            grantReadUriPermission(
                intentChooser,
                uriList.map { it.first }
            )
            context.startActivity(intentChooser)
        } catch (e: Exception) {
            Timber.tag(TAG).e(
                e, String.format(
                    "Failed to share messages, text: %s, uris: %s.",
                    text,
                    uriList
                )
            )
            ToastUtil.showLong(context, R.string.failed_share)
        }
    }

    /**
     * An image whose file is not present locally falls back to its thumbnail URI; every other case
     * is resolved by MediaFileUtil.
     */
    private fun createUri(message: Message): Uri? {
        if (MimeType.isImage(message.mimeType) && !MediaFileUtil.exist(
                context,
                message.uri,
                message.mediaId,
                message.mimeType
            )
        ) {
            return Uri.parse(message.thumb.toString())
        }
        return MediaFileUtil.getUri(context, message.uri, message.mediaId, message.mimeType)
    }

    /**
     * Grants read access on every URI to every package that resolves the chooser intent with
     * MATCH_DEFAULT_ONLY.
     */
    fun grantReadUriPermission(intentChooser: Intent, uris: List<Uri>) {
        val resInfoList = context.packageManager
            .queryIntentActivities(intentChooser, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            for (uri in uris) {
                context.grantUriPermission(
                    packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }
    }

    private fun createActionShareIntent(text: String?, uri: Uri?, mimeType: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        // When both text and a URI are given, the stream's MIME type replaces text/plain, so a
        // captioned photo is typed as the photo.
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.type = "text/plain"
        }
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = mimeType
        }
        return intent
    }

    private fun createMultipleShareIntent(uris: ArrayList<Uri>): Intent {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        // The wildcard type lets media of different kinds go in one intent.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        return intent
    }

    companion object {
        @JvmField
        val TAG: String = ShareCommand::class.java.simpleName
    }
}
