/*
 * Pairs a contact string with a list of user name strings.
 */
package de.belvezo.messenger.api.model

data class ContainsContact(
        val contact: String,
        val userNames: List<String>
)
