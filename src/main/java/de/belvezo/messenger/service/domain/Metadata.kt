/*
 * An account jid with an optional state and profile name.
 */
package de.belvezo.messenger.service.domain

data class Metadata(
    val jid: String,
    val state: String? = null,
    val profileName: String? = null,
)
