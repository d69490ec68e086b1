/*
 * Wraps one member name string in an immutable data record.
 */
package de.belvezo.messenger.api.model

data class Member(
    val member: String
)
