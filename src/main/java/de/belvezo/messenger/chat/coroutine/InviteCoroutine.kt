/*
 * Adds the given members to a group chat through GroupChatManager.invite and, when that returns
 * false, shows a long toast saying adding members failed.
 */
package de.belvezo.messenger.chat.coroutine

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Group invite.
 */
class InviteCoroutine(private val context: Context, private val groupJd: String, private val added: List<String>) : Coroutine {
    override suspend fun run() {
        if (!GroupChatManager.invite(context, groupJd, added)) {
            // Only the failure toast moves to the main thread; the invite itself runs on the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {
                ToastUtil.showLong(context, R.string.add_members_failed)
            }
        }

    }

    public override val id: String
        get() = super.id

    public override fun onCanceled() {
        super.onCanceled()
    }
}
