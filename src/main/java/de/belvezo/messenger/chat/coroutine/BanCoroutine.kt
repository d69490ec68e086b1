/*
 * Removes the given members from a group chat through GroupChatManager.ban and, when that returns
 * false, shows a long toast saying the member deletion failed.
 */
package de.belvezo.messenger.chat.coroutine

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BanCoroutine (private val context: Context, private val groupJd: String, private val deleted: List<String>) : Coroutine {

    override suspend fun run() {
        if (!GroupChatManager.ban(context, groupJd, deleted)) {
            // The toast is shown on the main thread, so only this failure message switches there,
            // not the ban call.
            withContext(Dispatchers.Main) {
                ToastUtil.showLong(context, R.string.delete_members_failed)
            }
        }
    }

    public override val id: String
        get() = super.id

    public override fun onCanceled() {
        super.onCanceled()
    }
}
