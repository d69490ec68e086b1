/*
 * Maps a ChatBackup to a domain Chat and back, passing the fields positionally in the same order.
 */
@file:JvmName("ChatBackupKt")

package de.belvezo.messenger.backup.data

import de.belvezo.messenger.service.domain.Chat

fun ChatBackup.toChat(): Chat =
    Chat(jid, name, description, publicly, readOnly, type, blocked, created)

/**
 * The backup's description field is filled from the chat's descriptionText property.
 */
fun Chat.toChatBackup(): ChatBackup =
    ChatBackup(jid, name, descriptionText, isPublicly, isReadOnly, type, isBlocked, created)
