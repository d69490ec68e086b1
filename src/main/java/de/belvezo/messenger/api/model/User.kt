/*
 * Describes a user by a required userName plus an optional token, names, flags and device.
 */
package de.belvezo.messenger.api.model

data class User(
    val userName: String,
    val token: String?,
    val name: String?,
    val nickname: String?,
    val publicly: Boolean = false,
    val subscription: Boolean = false,
    val device: Device? = null
) {
    /**
     * Two-argument shortcut that leaves name, nickname and device null and both flags false.
     */
    constructor(userName: String, token: String?) : this(userName, token, null, null, false, false, null)
}
