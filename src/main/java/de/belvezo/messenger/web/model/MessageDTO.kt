package de.belvezo.messenger.web.model

import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.Type
import java.util.Date

/**
 * A message sent to or received from the web client. The media fields stay null for a text message.
 */
class MessageDTO(
    val id: Long?,
    val fromMe: Boolean?,
    val fromJid: String?,
    val fromProfileName: String?,
    val fromMobileNumber: String?,
    val toJid: String?,
    val text: String?,
    val timestamp: Date?,
    val state: Message.State?,
    val type: Type?
) {
    var fileName: String? = null
    var fileSize: Long? = null
    var mimeType: String? = null
    var thumb: String? = null
    var duration: Int? = null

    /**
     * Takes only the text, as the last message of a chat.
     */
    constructor(text: String?) : this(null, null, null, null, null, null, text, null, null, null)
}
