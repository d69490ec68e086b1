/*
 * Holds a user's jid, nickname, phone number and optional name and state, plus a public flag.
 */
package de.belvezo.messenger.service.domain

class Account(
    @JvmField val jid: String,
    @JvmField val nickname: String?,
    @JvmField val phoneNumber: String,
    @JvmField val name: String?,
    val state: String?,
    val publicly: Boolean = false,
) {
    /**
     * Leaves name and state null.
     */
    constructor(jid: String, nickname: String?, phoneNumber: String, publicly: Boolean) :
        this(jid, nickname, phoneNumber, null, null, publicly)
}
