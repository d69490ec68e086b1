/*
 * Converts between the domain Account and its backup form in both directions.
 */
@file:JvmName("AccountBackupKt")

package de.belvezo.messenger.backup.data

import de.belvezo.messenger.service.domain.Account

/**
 * The backup does not store nickname or publicly, so the caller must supply them when restoring.
 */
fun AccountBackup.toAccount(nickname: String?, publicly: Boolean): Account = Account(jid, nickname, phoneNumber, publicly)

fun Account.toAccountBackup(): AccountBackup = AccountBackup(jid, phoneNumber)
