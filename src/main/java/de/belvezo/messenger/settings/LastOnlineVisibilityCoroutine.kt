/*
 * Pushes the user's last-online visibility choice to ChatManager, and only if that call returns
 * false does it switch to the main dispatcher to show a long saving-failed toast.
 */
package de.belvezo.messenger.settings

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LastOnlineVisibilityCoroutine(private val context: Context, private val isVisible: Boolean) : Coroutine {
    override suspend fun run() {
        if(!ChatManager.setLastOnlineDate(isVisible)) {
            withContext(Dispatchers.Main) {
                ToastUtil.showLong(context, R.string.saving_fail)
            }
        }
    }
}
