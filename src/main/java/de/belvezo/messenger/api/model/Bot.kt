/*
 * Immutable record holding a bot's identifier, subject, description and creation date.
 */
package de.belvezo.messenger.api.model

import java.util.Date

data class Bot(
    val id: String,

    val subject: String,

    val description: String,

    val created: Date
)
