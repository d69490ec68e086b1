/*
 * Converts messages to and from their backup form by copying the same thirteen values in both
 * directions.
 */
@file:JvmName("MessageBackupKt")

package de.belvezo.messenger.backup.data

import de.belvezo.messenger.service.domain.Message

/**
 * Arguments are positional, so they must follow the constructor's parameter order.
 */
fun MessageBackup.toMessage() = Message(from, to, text, timestamp, thumb, uri, mediaId, mimeType, state, type, receiptId, receiptCount, uncompressed)

fun Message.toMessageBackup() = MessageBackup(from, to, text, timestamp, thumb, uri, mediaId, mimeType, state, type, receiptId, receiptCount, isUncompressed)
