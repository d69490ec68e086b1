/*
 * Serializable group of preference values: theme and lastEditState may be null, while the three
 * boolean flags are required.
 */
package de.belvezo.messenger.backup.preferences

import kotlinx.serialization.Serializable

@Serializable
data class VoiceAppPreferences(
    val theme: String?,
    val lastOnline: Boolean,
    val autoRead: Boolean,
    val autoDownload: Boolean,
    val lastEditState: String?,
)
