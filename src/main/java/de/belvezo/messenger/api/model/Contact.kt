/*
 * Contact record; the one-argument constructor leaves the display name null.
 */
package de.belvezo.messenger.api.model

data class Contact(
    val userName: String,

    val name: String?
) {
    constructor(userName: String) : this(userName, null)
}
