/*
 * Holds one message between two parties as text, a receipt id or a typing flag; the secondary
 * constructors set the unused fields to null.
 */
package de.belvezo.messenger.api.model

open class Message(val from: String, val to: String, val text: String?, val receiptId: String?, val typing: Boolean?) {

    constructor(from: String, to: String, text: String?, receiptId: String?) : this(from, to, text, receiptId, null)

    constructor(from: String, to: String, typing: Boolean) : this(from, to, null, null, typing)

    constructor(from: String, to: String, receiptId: String?) : this(from, to, null, receiptId, null)
}
