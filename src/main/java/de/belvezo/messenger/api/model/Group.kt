/*
 * Immutable group record with subject, description, visibility, read-only flag, creation date,
 * owner and member names.
 */
package de.belvezo.messenger.api.model

import java.util.Date

data class Group(
    val id: String,

    val subject: String,

    val description: String,

    val publicly: Boolean,

    val readOnly: Boolean,

    val createdDate: Date,

    val owner: String,

    val members: List<String>
)
