/*
 * A serializable backup record holding a contact's jid, optional state and profile name.
 */
package de.belvezo.messenger.backup.data

import kotlinx.serialization.Serializable

@Serializable
data class MetadataBackup(
    val jid: String,
    val state: String? = null,
    val profileName: String? = null
)
