/*
 * Describes a profile picture by base name, optional checksum and deletion flag; the two-argument
 * constructor leaves deleted null.
 */
package de.belvezo.messenger.api.model

data class CheckProfilePicture(

    val baseName: String,

    val checksum: String?,

    val deleted: Boolean?
) {
    constructor(baseName: String, checksum: String?) : this(baseName, checksum, null)
}
