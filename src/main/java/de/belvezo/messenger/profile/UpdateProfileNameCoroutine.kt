/*
 * Saves the given profile name through ChatManager when run, and tells the user with a short toast
 * if the save fails.
 */
package de.belvezo.messenger.profile

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateProfileNameCoroutine(
    private val context: Context,
    private val name: String
) : Coroutine {
    override suspend fun run() {
        // Only a false result from setName leads to the toast; a successful save shows nothing.
        if (!ChatManager.setName(name)) {
            withContext(Dispatchers.Main) {
                ToastUtil.showShort(context, R.string.saving_fail)
            }
        }
    }
}
