/*
 * Serializable snapshot of an account that keeps only its jid and phone number.
 */
package de.belvezo.messenger.backup.data

import kotlinx.serialization.Serializable

@Serializable
data class AccountBackup(val jid: String, val phoneNumber: String)
