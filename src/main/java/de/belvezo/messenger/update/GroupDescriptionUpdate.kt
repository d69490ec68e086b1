/*
 * Runs a full group chat synchronization through GroupChatManager. isComplete always returns
 * false, so this update never reports itself as already applied, and any IOException from the
 * synchronization reaches the caller.
 */
package de.belvezo.messenger.update

import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.manager.GroupChatManager

import java.io.IOException

class GroupDescriptionUpdate(context: Context?) : AbstractUpdate(context) {
    override fun getVersion(): Version {
        return Version._1_5_0()
    }

    override fun getDescription(): Int {
        return R.string.update_group_descriptions
    }

    override fun getPermissions(): Array<String> {
        return arrayOf()
    }

    override fun isComplete(): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun execute() {
        GroupChatManager.synchronize(context)
    }
}
