/*
 * Copies the profile name that the metadata repository holds for the account's own jid into
 * ChatManager. isComplete() returns false unconditionally, so this update never reports itself
 * done.
 */
package de.belvezo.messenger.update

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.ServiceManager

class ProfileNameUpdate(context: Context) : AbstractUpdate(context) {
	private val accountRepository = ServiceManager.getInstance().accountRepository
	private val metadataRepository =
		ServiceManager.getInstance().metadataRepository

	override fun getVersion(): Version = Version._0_99_1()
	override fun getDescription(): Int = R.string.profile_name_update
	override fun getPermissions(): Array<String> = arrayOf()

	override fun isComplete(): Boolean = false

	override fun execute() {
		val jid = accountRepository.jid
		val name = metadataRepository.getProfileName(jid)
		ChatManager.setName(name)
	}
}
