/*
 * Pairs one sender id with a list of receipt ids.
 */
package de.belvezo.messenger.api.model

data class ReceiptStatusRequest(val from: String, val receiptIds: List<String>)
