/*
 * Holds a single publicly flag as an immutable data class.
 */
package de.belvezo.messenger.api.model

data class UpdatePublicly(
    val publicly: Boolean
)
