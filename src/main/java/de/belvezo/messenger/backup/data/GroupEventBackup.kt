/*
 * Serializable backup form of one group event; previous and current values are optional.
 */
package de.belvezo.messenger.backup.data

import de.belvezo.messenger.backup.serializer.DateSerializer
import de.belvezo.messenger.service.domain.GroupEventType
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Date has no built-in serializer, so timestamp uses DateSerializer.
 */
@Serializable
data class GroupEventBackup(
    val jid: String,
    val type: GroupEventType,
    val previousValue: String? = null,
    val currentValue: String? = null,
    @Serializable(with = DateSerializer::class) val timestamp: Date,
    val groupJid: String,
)
