/*
 * Converts metadata to and from its backup record, copying jid, state and profile name
 * positionally.
 */
@file:JvmName("MetadataBackupKt")

package de.belvezo.messenger.backup.data

import de.belvezo.messenger.service.domain.Metadata

fun MetadataBackup.toMetaData() = Metadata(jid, state, profileName)

fun Metadata.toMetadataBackup() = MetadataBackup(jid, state, profileName)
