/*
 * Serializable wrapper that holds a list of Emoji entries as one object.
 */
package de.belvezo.messenger.backup.preferences

import kotlinx.serialization.Serializable

@Serializable
data class RecentEmojis(
    val emojis: List<Emoji>,
)
