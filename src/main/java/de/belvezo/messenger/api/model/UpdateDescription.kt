/*
 * Wraps a single nullable description string as an immutable data class.
 */
package de.belvezo.messenger.api.model

data class UpdateDescription(
    val description: String?
)
