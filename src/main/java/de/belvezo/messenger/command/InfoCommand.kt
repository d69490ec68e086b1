/*
 * Opens the info screen for a chat, enabled only under rules that depend on the account and on how
 * the chat is named.
 */
package de.belvezo.messenger.command

import android.content.Context

import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.PhoneUtil

class InfoCommand : AbstractCommand<Context, Chat> {
    /**
     * Set from ServiceManager in both constructors; only its jid is read, to exclude the account's
     * own chat.
     */
    private val accountRepository: AccountRepository

    constructor(context: Context) : super(context, null) {
        accountRepository = ServiceManager.getInstance().accountRepository
    }

    constructor(context: Context, value: Chat?) : super(context, value) {
        accountRepository = ServiceManager.getInstance().accountRepository
    }

    /**
     * Enabled only for a chat whose jid differs from the account's and that is either not public
     * or not named by a mobile number. For example, a public chat named by a mobile number stays
     * disabled, while the same chat is enabled when it is not public.
     */
    override fun isEnabled(): Boolean {
        val chat: Chat? = value
        if (chat != null) {
            val mobilePhoneNumber: Boolean = PhoneUtil.isMobilePhoneNumber(chat.name)
            if (accountRepository.jid != chat.jid && (!chat.isPublicly || !mobilePhoneNumber)) {
                return true
            }
        }
        return false
    }

    override fun execute() {
        ActivityManager.openInfoActivity(context, value, null)
    }
}
