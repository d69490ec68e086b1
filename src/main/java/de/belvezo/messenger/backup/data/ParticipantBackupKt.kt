/*
 * Converts participants to and from backup records, passing group jid, jid and owner positionally
 * in that order.
 */
@file:JvmName("ParticipantBackupKt")

package de.belvezo.messenger.backup.data

import de.belvezo.messenger.service.domain.Participant

fun ParticipantBackup.toParticipant() = Participant(groupJid, jid, owner)

fun Participant.toParticipantBackup() = ParticipantBackup(groupJid, jid, owner)
