/*
 * Runs a full group chat synchronization through GroupChatManager under Version._3_3_0. isComplete
 * always returns false, so the update never reports itself as done, and it returns null instead of
 * an empty permission array.
 */
package de.belvezo.messenger.update

import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.manager.GroupChatManager

import java.io.IOException

class GroupParticipantUpdate(context: Context) :
    AbstractUpdate(context) {
    override fun getVersion(): Version? {
        return Version._3_3_0()
    }

    override fun getPermissions(): Array<String>? {
        return null
    }

    override fun isComplete(): Boolean {
        return false
    }

    override fun getDescription(): Int {
        return R.string.sync_group_participants;
    }

    @Throws(IOException::class)
    override fun execute() {
        GroupChatManager.synchronize(context)
    }
}
