/*
 * Holds a single visible flag as an immutable data class.
 */
package de.belvezo.messenger.api.model

data class Visible(
    val visible: Boolean
)
