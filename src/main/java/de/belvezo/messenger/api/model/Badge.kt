/*
 * Pairs a user name with an integer value as an immutable data record.
 */
package de.belvezo.messenger.api.model

data class Badge(
    val userName: String,
    val value: Int
)
