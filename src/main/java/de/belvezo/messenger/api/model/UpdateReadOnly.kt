/*
 * Holds a single readOnly flag as an immutable data class.
 */
package de.belvezo.messenger.api.model

data class UpdateReadOnly(
    val readOnly: Boolean
)
