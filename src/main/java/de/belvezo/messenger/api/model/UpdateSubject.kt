/*
 * Holds a single non-null subject string as an immutable data class.
 */
package de.belvezo.messenger.api.model

data class UpdateSubject(
    val subject: String
)
