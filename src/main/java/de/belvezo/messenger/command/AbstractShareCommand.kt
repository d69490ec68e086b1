/*
 * Base for commands that share a list of messages, enabled only while that list is not empty.
 */
package de.belvezo.messenger.command

import android.content.Context

import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.MediaFileUtil

abstract class AbstractShareCommand(context: Context) :
    AbstractCommand<Context, List<Message>>(context) {

    override fun isEnabled(): Boolean = sharedMessages.isNotEmpty()

    /**
     * Messages without media are always kept; for a fully downloaded non-image, the media file
     * must exist, otherwise the whole result is empty and isEnabled turns false. Images and
     * incomplete downloads are kept without a file check.
     */
    open val sharedMessages: List<Message>
        get() {
            val messages = ArrayList<Message>()
            value?.forEach { message ->
                if (message.hasMedia()) {
                    if (message.isCompleteDownloaded && !MimeType.isImage(message.mimeType)) {
                        if (!MediaFileUtil.exist(
                                context,
                                message.uri,
                                message.mediaId,
                                message.mimeType
                            )
                        ) {
                            // media file of a downloaded message is missing
                            return emptyList()
                        }
                    }
                }

                messages.add(message)
            }
            return messages
        }

}
