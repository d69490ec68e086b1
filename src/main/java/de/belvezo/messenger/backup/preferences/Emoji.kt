/*
 * Serializable record pairing an emoji string with a Long timestamp value.
 */
package de.belvezo.messenger.backup.preferences

import kotlinx.serialization.Serializable

@Serializable
data class Emoji(
    val emoji: String,
    val timestamp: Long,
)
