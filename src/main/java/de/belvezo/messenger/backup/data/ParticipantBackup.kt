/*
 * A serializable backup record linking a jid to a group, with an owner flag.
 */
package de.belvezo.messenger.backup.data

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantBackup(
    val groupJid: String,
    val jid: String,
    val owner: Boolean
)
