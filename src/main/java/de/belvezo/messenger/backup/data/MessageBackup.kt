/*
 * Holds one message as a serializable backup record, with Date and URI fields encoded through
 * custom serializers because kotlinx.serialization has none built in for those types.
 */
package de.belvezo.messenger.backup.data

import de.belvezo.messenger.backup.serializer.DateSerializer
import de.belvezo.messenger.backup.serializer.URISerializer
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.Type
import kotlinx.serialization.Serializable
import java.net.URI
import java.util.Date

/**
 * Because receiptCount and uncompressed have defaults, decoding accepts input that lacks those
 * keys and fills in 0 and false.
 */
@Serializable
data class MessageBackup(
    val from: String,
    val to: String,
    val text: String?,
    @Serializable(DateSerializer::class) val timestamp: Date,
    @Serializable(URISerializer::class) val thumb: URI?,
    @Serializable(URISerializer::class) val uri: URI?,
    val mediaId: Long?,
    val mimeType: String?,
    val state: Message.State,
    val type: Type,
    val receiptId: String?,
    val receiptCount: Int = 0,
    val uncompressed: Boolean = false
)
