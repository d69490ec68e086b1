/*
 * Maps the domain GroupEvent to its backup form and back, field by field.
 */
@file:JvmName("GroupEventBackupKt")

package de.belvezo.messenger.backup.data

import de.belvezo.messenger.service.domain.GroupEvent

/**
 * Null previous or current values pass through unchanged in both directions.
 */
fun GroupEventBackup.toGroupEvent() = GroupEvent(
    jid = jid,
    type = type,
    previousValue = previousValue,
    currentValue = currentValue,
    timestamp = timestamp,
    groupJid = groupJid,
)

fun GroupEvent.toGroupEventBackup() = GroupEventBackup(
    jid = jid,
    type = type,
    previousValue = previousValue,
    currentValue = currentValue,
    timestamp = timestamp,
    groupJid = groupJid,
)
