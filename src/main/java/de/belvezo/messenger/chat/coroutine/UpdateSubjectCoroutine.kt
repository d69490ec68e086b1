package de.belvezo.messenger.chat.coroutine

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine to update the subject of a group chat and show an error toast if the change fails.
 */
class UpdateSubjectCoroutine(private val context: Context, private val groupJd: String, private val newSubject:String) : Coroutine {

    override val id: String
        get() = super.id

    override fun onCanceled() {
        super.onCanceled()
    }

    override suspend fun run() {
        // A false result is the only failure signal here; a successful update shows nothing.
        if (!GroupChatManager.updateSubject(context, groupJd, newSubject)) {
            // The toast is UI work, so it switches to the main thread.
            withContext(Dispatchers.Main) {
                ToastUtil.showLong(context, R.string.rename_subject_failed)
            }
        }
    }
}
