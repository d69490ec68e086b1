/*
 * Carries the fields for a new group, including member names and an optional picture.
 */
package de.belvezo.messenger.api.model

data class CreateGroup(
    val subject: String,

    val publicly: Boolean,

    val owner: String,

    val members: List<String>,

    val profilePicture: ProfilePicture?
)
