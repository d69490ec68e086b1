/*
 * Serializable snapshot of a chat's identity, flags, type and creation time. The nullable creation
 * Date is encoded through DateSerializer instead of default serialization.
 */
package de.belvezo.messenger.backup.data

import de.belvezo.messenger.backup.serializer.DateSerializer
import de.belvezo.messenger.service.domain.Type
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class ChatBackup(
    val jid: String,
    val name: String?,
    val description: String?,
    val publicly: Boolean,
    val readOnly: Boolean,
    val type: Type,
    val blocked: Boolean,
    @Serializable(with = DateSerializer::class) val created: Date?
)
