/*
 * Holds one receipt id, like the receiptId field that Message carries.
 */
package de.belvezo.messenger.api.model

data class Receipt(val receiptId: String)
