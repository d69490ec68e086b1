/*
 * Update step, declared for Version._1_1_2 with no permissions, that re-encrypts the stored
 * account password with EncryptorAesGcmPassword. Both methods first decrypt the stored value with
 * CryptoUtil and the configured encryption password. isComplete uses that result to decide whether
 * the step is still needed, and execute writes the re-encrypted result back.
 */
package de.belvezo.messenger.update

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.crypto.CryptoUtil
import de.belvezo.messenger.crypto.EncryptorAesGcmPassword
import de.belvezo.messenger.service.ServiceManager
import java.util.UUID

class ReEncryptPassword(
        context: Context
) : AbstractUpdate(context) {

    private val configService = ServiceManager.getInstance().configService
    private val accountRepository = ServiceManager.getInstance().accountRepository

    override fun getVersion(): Version = Version._1_1_2()

    override fun getDescription(): Int = R.string.re_encrypt_password

    override fun getPermissions(): Array<String> = arrayOf()

    /**
     * A decrypted value that parses as a UUID counts as the old format, so the update still has to
     * run.
     */
    override fun isComplete(): Boolean {
        val encryptionPassword = configService.encryptionPassword
        val encryptedPassword = accountRepository.password
        val decryptedPassword = CryptoUtil.decrypt(encryptedPassword, encryptionPassword)
        return try {
            // -> old encryption
            UUID.fromString(decryptedPassword)
            false
        } catch (ex: IllegalArgumentException) {
            // -> new encryption
            true
        }
    }

    override fun execute() {
        val encryptionPassword = configService.encryptionPassword
        val encryptedPassword = accountRepository.password
        val decryptedPassword = CryptoUtil.decrypt(encryptedPassword, encryptionPassword)
        val newEncryptedPassword = EncryptorAesGcmPassword.encrypt(decryptedPassword, encryptionPassword)
        accountRepository.setPassword(newEncryptedPassword)
    }
}
