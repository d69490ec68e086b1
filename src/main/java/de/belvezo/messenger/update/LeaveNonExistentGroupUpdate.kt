/*
 * Finds stored group chats whose server-side group no longer exists, then leaves and blocks them.
 * isComplete asks the group service about each stored group JID and records those answered with
 * HTTP 404 in a list kept on the instance. execute then walks that list, so isComplete must run
 * before execute, and execute acts only on the latest check.
 */
package de.belvezo.messenger.update

import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.JidUtil

import java.io.IOException
import java.util.ArrayList

import timber.log.Timber

class LeaveNonExistentGroupUpdate constructor(context: Context) :
    AbstractUpdate(context) {

    private val accountRepository = ServiceManager.getInstance().accountRepository
    private val groupChatRepository = ServiceManager.getInstance().groupChatRepository
    private val groupService = ServiceManager.getInstance().groupService

    private var nonExistentGroupJids: MutableList<String> = ArrayList()

    override fun getVersion(): Version? {
        return Version._3_4_1()
    }

    override fun getDescription(): Int {
        return R.string.leave_non_existent_groups
    }

    override fun getPermissions(): Array<String>? {
        return null;
    }

    override fun isComplete(): Boolean {
        // Clearing first stops repeated checks from collecting duplicate JIDs.
        nonExistentGroupJids.clear()
        val groupJids = groupChatRepository.getAllJids(listOf(Type.GROUP))
        for (jid in groupJids) {
            val groupName = JidUtil.createName(jid)

            try {
                val response = groupService.findById(groupName).execute()

                if (response.code() == 404) {
                    nonExistentGroupJids.add(jid)
                }
            } catch (e: IOException) {
                Timber.tag(TAG).e("Failed to find group by id: %s.", groupName)
            }
        }

        return nonExistentGroupJids.isEmpty()
    }

    override fun execute() {
        val userJid = accountRepository.jid

        for (groupJid in nonExistentGroupJids) {
            GroupChatManager.leaveAndBlockGroup(context, groupJid, userJid)
        }
    }

    companion object {
        private const val TAG = "LeaveNonExistentGroupUpdate"
    }
}
