/*
 * Backfills the account's nickname and publicly flag from the user service. The update counts as
 * complete once a non-empty nickname is stored. execute() derives a name from the account jid,
 * looks that user up with a blocking call, and copies the first match's fields into the account
 * repository.
 */
package de.belvezo.messenger.update

import android.content.Context
import androidx.annotation.WorkerThread
import de.belvezo.messenger.R
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.util.JidUtil
import timber.log.Timber

class NicknameUpdate(context: Context) : AbstractUpdate(context) {
	private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository

	private val userService = ServiceManager.getInstance().userService

	override fun getVersion(): Version = Version._4_1_0()

	override fun isComplete(): Boolean {
		return !accountRepository.nickname.isNullOrEmpty()
	}

	override fun getDescription(): Int = R.string.nickname_update

	override fun getPermissions(): Array<String>? = null

	@WorkerThread
	override fun execute() {
		// With no account, or no name derived from its jid, execution ends quietly and the
		// nickname stays empty, so isComplete() keeps returning false.
		val account = accountRepository.account ?: return
		val name = JidUtil.createName(account.jid) ?: return

		try {
			// execute() on the returned call blocks until the response arrives, which is why the
			// method is marked for a worker thread.
			val response = userService.findUsers(listOf(name)).execute()
			if (response.isSuccessful) {
				val users = response.body()
				if (!users.isNullOrEmpty()) {
					val user = users.first()

					val nickname = user.nickname
					if (!nickname.isNullOrEmpty()) {
						accountRepository.setNickname(nickname)
					}

					// The publicly flag is written even when the returned nickname is empty.
					accountRepository.setPublicly(user.publicly)
				}
			}
		} catch (e: Exception) {
			// Network or parsing failures are only logged, so the update remains incomplete and
			// can run again.
			Timber.e(e, "Failed to fetch nickname for user: $name")
		}
	}
}
