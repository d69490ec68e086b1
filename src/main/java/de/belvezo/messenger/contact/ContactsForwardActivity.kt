/*
 * Turns the serialized message list passed in the launching intent into share messages for the
 * base share activity. Each message keeps its attached media when a file URI can be resolved for
 * it, and otherwise only its text is forwarded.
 */
package de.belvezo.messenger.contact

import android.os.Bundle
import de.belvezo.messenger.R
import de.belvezo.messenger.contact.model.ShareMessage
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.MediaFileUtil
import java.util.ArrayList
import org.apache.commons.collections4.CollectionUtils
import timber.log.Timber

/**
 * Forward messages to contact.
 */
class ContactsForwardActivity : AbstractShareActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent.extras
        // The extras or the list may be absent, so the cast is to a nullable list.
        val messages: ArrayList<Message>? = extras?.getSerializable("messages") as ArrayList<Message>?
        CollectionUtils.collect(messages, { message ->
            if (message.hasMedia()) {
                val mimeType = message.mimeType
                val mediaId = message.mediaId
                var uri = message.uri
                // Fall back to the thumbnail when the image file itself is missing
                if (MimeType.isImage(mimeType) && !MediaFileUtil.exist(this@ContactsForwardActivity, uri, mediaId, mimeType!!)) {
                    uri = message.thumb
                }

                // Both the original URI and the thumbnail fallback go through getUri. A null
                // result drops the media, and the message falls through to the text-only
                // ShareMessage below.
                val mediaFileUri = MediaFileUtil.getUri(this@ContactsForwardActivity, uri, mediaId, mimeType!!)
                if (mediaFileUri != null) {
                    return@collect ShareMessage(message.text, mediaFileUri, mimeType)
                } else {
                    Timber.tag(TAG).e("No file uri to forward message: %s.", message)
                }
            }
            // Reached for messages without media and for media messages whose file URI could not
            // be resolved.
            ShareMessage(message.text)
        }, shareMessages)
        // shareMessages is filled before the base onCreate runs.
        super.onCreate(savedInstanceState)
    }

    /**
     * The plural text is used as soon as more than one message is forwarded.
     */
    override fun getSuccessText(): Int =
        if (shareMessages.size > 1) R.string.success_messages_forward else R.string.success_message_forward

    companion object {
        private const val TAG = "ContactsForwardActivity"
    }
}
