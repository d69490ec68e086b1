/*
 * Saves a nickname through ChatManager.setNickname when run. If that call returns false, it shows
 * the short saving_fail toast.
 */
package de.belvezo.messenger.profile

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateNicknameCoroutine(
    private val context: Context,
    private val nickname: String,
) : Coroutine {

    override suspend fun run() {
        if (!ChatManager.setNickname(context, nickname)) {
            // The toast is shown on the main dispatcher, whatever dispatcher run was called on.
            withContext(Dispatchers.Main) {
                ToastUtil.showShort(context, R.string.saving_fail)
            }
        }
    }
}
