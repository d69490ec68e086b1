/*
 * Pairs a receipt id with its total and delivered counts, both as Long.
 */
package de.belvezo.messenger.api.model

data class ReceiptStatus(val receiptId: String, val totalCount: Long, val deliveredCount: Long)
