/*
 * Links a member jid to a group, marking whether it owns it.
 */
package de.belvezo.messenger.service.domain

data class Participant(
    val groupJid: String,
    val jid: String,
    val owner: Boolean,
)
