/*
 * One discover entry; id, name, description and both flags stay fixed, while picture, type and
 * data can be reassigned.
 */
package de.belvezo.messenger.discover

import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.domain.Type
import java.io.Serializable

/**
 * Equality and hashing use every property, so reassigning a var changes the card's hash.
 */
data class DiscoverCard(
    val id: String,
    val name: String,
    val description: String?,
    val publicly: Boolean,
    val readOnly: Boolean,
    var profilePicture: ProfilePicture?,
    var type: Type,
    var data: Map<String, Serializable>?
)
