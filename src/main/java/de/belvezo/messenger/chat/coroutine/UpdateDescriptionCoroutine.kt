/*
 * Changes a group chat's description through GroupChatManager. When that call returns false, it
 * shows a long toast on the main thread whose text matches the kind of change that failed.
 */
package de.belvezo.messenger.chat.coroutine

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.lang3.StringUtils

/**
 * Coroutine to update the description of a group chat and show an error toast if the change fails.
 */
class UpdateDescriptionCoroutine(private val context: Context, private val groupJd: String, private val oldDescription:String?, private val newDescription: String) : Coroutine {

    override val id: String
        get() = super.id

    override fun onCanceled() {
        super.onCanceled()
    }

    override suspend fun run() {
        if (!GroupChatManager.updateDescription(context, groupJd, newDescription)) {
            withContext(Dispatchers.Main) {
                // Default case: both the old and the new description have text, so the change was
                // a rename.
                var resId = R.string.rename_description_failed
                // A null or empty old description means adding and is checked first, so an old
                // null with a new empty description still picks the add message.
                if (StringUtils.isEmpty(oldDescription)) {
                    resId = R.string.add_description_failed
                } else if (StringUtils.isEmpty(newDescription)) {
                    resId = R.string.delete_description_failed
                }
                ToastUtil.showLong(context, resId)
            }
        }
    }
}
