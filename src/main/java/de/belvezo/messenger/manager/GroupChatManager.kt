/*
 * Keeps local group chats in step with the remote group service. Each change (create, subject,
 * description, publicly, read-only, leave, join, invite, ban) is sent through groupService with a
 * synchronous execute call, and only a successful response changes the local repository and sends
 * a broadcast. Synchronization fetches the account's groups, and saveOrUpdate merges each one into
 * groupChatRepository field by field, broadcasting only the fields that changed. It also rebuilds
 * the participant list and loads profile names for participants that are neither contacts nor
 * already named. Local chats missing from the remote list are left and blocked.
 */
package de.belvezo.messenger.manager

import android.content.Context

import de.belvezo.messenger.api.model.CreateGroup
import de.belvezo.messenger.api.model.Group
import de.belvezo.messenger.api.model.Leave
import de.belvezo.messenger.api.model.Member
import de.belvezo.messenger.api.model.UpdateDescription
import de.belvezo.messenger.api.model.UpdatePublicly
import de.belvezo.messenger.api.model.UpdateReadOnly
import de.belvezo.messenger.api.model.UpdateSubject
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.FileUtil
import de.belvezo.messenger.util.JidUtil

import timber.log.Timber

object GroupChatManager : DefaultChatManager() {

    private val TAG = GroupChatManager::class.java.simpleName

    /**
     * Captured once, when the object is first accessed; every method then uses these same
     * instances.
     */
    private val groupService = ServiceManager.getInstance().groupService
    private val userService = ServiceManager.getInstance().userService
    private val fileSystemService = ServiceManager.getInstance().fileSystemService

    private val groupChatRepository = ServiceManager.getInstance().groupChatRepository
    private val contactRepository = ServiceManager.getInstance().contactRepository
    private val metadataRepository = ServiceManager.getInstance().metadataRepository
    private val accountRepository = ServiceManager.getInstance().accountRepository
    private val groupEventRepository = ServiceManager.getInstance().groupEventRepository

    /**
     * Does nothing on failure or on an empty body. The picture sent in the request is written
     * under the returned group id before saveOrUpdate, which is called with downloadProfilePicture
     * false, so it reads that local copy instead of downloading.
     */
    fun create(context: Context, createGroup: CreateGroup) {
        val response = groupService.create(createGroup).execute()
        if (response.isSuccessful) {
            response.body()?.let {
                createGroup.profilePicture?.let { profilePicture ->
                    val profilePictureThumb = FileUtil.decodeBase64(profilePicture.thumb)
                    val profilePictureImage = FileUtil.decodeBase64(profilePicture.image)
                    fileSystemService.copyToThumbProfilePictureDirectory(profilePictureThumb, it.id)
                    fileSystemService.copyToProfilePictureDirectory(profilePictureImage, it.id)
                }
                saveOrUpdate(context, it, false)
            }
        }
    }

    // Returns the new or changed chat, or null when an existing chat was left unchanged
    private fun saveOrUpdate(context: Context, group: Group, downloadProfilePicture: Boolean): Chat? {
        val groupJid = JidUtil.createGroupJid(group.id)

        // Insert chat or update chat
        var hasChanges = false
        val chat = groupChatRepository.get(groupJid)
        var updatedChat: Chat? = null
        if (chat != null) {
            var nameChanged = false
            var descriptionChanged = false
            var isPubliclyChanged = false
            var isReadOnlyChanged = false
            var isUnblockChat = false
            var isCreatedChanged = false

            if (chat.name != group.subject) {
                chat.name = group.subject
                nameChanged = true
                hasChanges = true
            }
            if (chat.descriptionText != group.description) {
                chat.descriptionText = group.description
                descriptionChanged = true
                hasChanges = true
            }
            if (chat.isPublicly != group.publicly) {
                chat.isPublicly = group.publicly
                isPubliclyChanged = true
                hasChanges = true
            }
            if (chat.isReadOnly != group.readOnly) {
                chat.isReadOnly = group.readOnly
                isReadOnlyChanged = true
                hasChanges = true
            }
            // Any merged chat is unblocked, whatever else changed; for example, a chat left and
            // blocked earlier becomes active again once the group is merged from the server.
            if (chat.isBlocked) {
                chat.isBlocked = false
                isUnblockChat = true
                hasChanges = true
            }
            if (chat.created != group.createdDate) {
                chat.created = group.createdDate
                isCreatedChanged = true
                hasChanges = true
            }
            if (hasChanges) {
                groupChatRepository.update(chat)

                if (nameChanged) {
                    BroadcastManager.sendUpdateChatName(context, groupJid, chat.name)
                }
                if (descriptionChanged) {
                    BroadcastManager.sendUpdateChatDescription(context, groupJid, chat.descriptionText)
                }
                if (isPubliclyChanged) {
                    BroadcastManager.sendUpdateChatPublicly(context, groupJid, chat.isPublicly)
                }
                if (isReadOnlyChanged) {
                    BroadcastManager.sendUpdateChatReadOnly(context, groupJid, chat.isReadOnly)
                }
                if (isUnblockChat) {
                    // isBlocked is false at this point, so this broadcast reports the unblock.
                    BroadcastManager.sendBlockChat(context, groupJid, chat.isBlocked)
                }
                if (isCreatedChanged) {
                    BroadcastManager.sendUpdateChatCreatedDate(context, groupJid, chat.created)
                }
                updatedChat = chat
            }
        } else {
            // A new chat is inserted and then re-read, so the caller gets the stored object; only
            // this path sends sendAddChat below.
            groupChatRepository.save(groupJid, group.subject, group.description, group.publicly, group.readOnly, group.createdDate, Type.GROUP)
            updatedChat = groupChatRepository.get(groupJid)
        }

        // Insert all participants
        deleteAndAddAllParticipants(context, groupJid, group.owner, group.members)

        // Insert profile picture
        val profilePicture = if (downloadProfilePicture) {
            // True re-fetches the picture from the server, false uses whatever is stored locally.
            ProfilePictureManager.download(context, groupJid, true)
        } else {
            ProfilePictureManager.get(groupJid)
        }

        // Null when an existing chat had no changes; the picture is then loaded but attached to
        // nothing.
        if (updatedChat != null) {
            updatedChat.profilePicture = profilePicture
            // New chat has been created
            if (chat == null) {
                BroadcastManager.sendAddChat(context, updatedChat)
            }
        }
        return updatedChat
    }

    /**
     * Every old participant is removed and every current one re-added, so unchanged members appear
     * in both broadcasts. Example: owner A with members B and C, unchanged, gives a delete
     * broadcast for the jids the repository returns, then an add broadcast for jids of B, C, A.
     */
    private fun deleteAndAddAllParticipants(context: Context, groupJid: String, owner: String, members: List<String>) {
        val removedJids = groupChatRepository.deleteAllParticipants(groupJid)
        BroadcastManager.sendDeleteParticipants(context, groupJid, removedJids, null)

        // addParticipants takes members before owner, the reverse of this method's parameter
        // order.
        addParticipants(context, groupJid, members, owner)

        // Members and owner arrive as plain names, so they are turned into jids for the broadcast;
        // the owner is always last.
        val addedJids = ArrayList<String>()
        addedJids.addAll(members)
        addedJids.add(owner)
        BroadcastManager.sendAddParticipants(context, groupJid, addedJids.map { JidUtil.createJid(it) })
    }

    /**
     * Fetches the group by jid and merges it with a picture download; null if the fetch fails or
     * the body is empty.
     */
    fun saveOrUpdate(context: Context, groupJid: String): Chat? {
        findGroup(groupJid)?.let {
            return saveOrUpdate(context, it, true)
        }
        return null
    }

    /**
     * Null on a failed request, so callers can tell a failure from an empty list.
     */
    fun findAllByParticipant(participant: String): List<Group>? {
        val response = groupService.findAllByParticipant(participant).execute()
        if (response.isSuccessful) {
            return response.body()
        }
        return null
    }

    private fun findGroup(groupJid: String): Group? {
        // Remote ids are the name part of the jid.
        val groupName = JidUtil.createName(groupJid)
        val response = groupService.findById(groupName).execute()
        if (response.isSuccessful) {
            return response.body()
        }
        return null
    }

    /**
     * The phone number is the participant key; on failure the list is null and nothing is
     * synchronized.
     */
    fun synchronize(context: Context) {
        val accountJid = accountRepository.getPhoneNumber()
        synchronize(context, findAllByParticipant(accountJid))
    }

    fun synchronize(context: Context, jid: String) {
        findGroup(jid)?.let {
            synchronize(context, listOf(it))
        }
    }

    fun synchronize(context: Context, groups: List<Group>?) {
        if (groups != null) {
            for (group in groups) {
                saveOrUpdate(context, group, true)
            }
        }
    }

    /**
     * Returns before touching local chats when the remote list cannot be fetched. A local chat is
     * kept only if the name part of its jid equals some remote group id; the others are left with
     * the account JID.
     */
    fun synchronizeLocalChats(context: Context, groupChats: List<Chat>) {
        val accountJid = accountRepository.getJID()
        val accountPhoneNumber = accountRepository.getPhoneNumber()
        val groups = findAllByParticipant(accountPhoneNumber) ?: return
        synchronize(context, groups)

        val groupIds = groups.map { it.id }
        val groupJids = groupIds.toSet()
        for (groupChat in groupChats) {
            if (!groupJids.contains(JidUtil.createName(groupChat.jid))) {
                // The account is no longer a participant of this group
                leaveAndBlockGroup(context, groupChat.jid, accountJid)
            }
        }
    }

    /**
     * The owner is added last with isOwner true. Because addParticipant skips jids already
     * present, an owner also listed in members keeps the earlier non-owner entry.
     */
    private fun addParticipants(context: Context, groupJid: String, members: List<String>, owner: String) {
        val updateProfileNameJids = ArrayList<String>()
        for (member in members) {
            val participant = JidUtil.createJid(member)
            addParticipant(groupJid, participant, false)
            updateProfileNameJids.add(participant)
        }
        val memberJid = JidUtil.createJid(owner)
        addParticipant(groupJid, memberJid, true)
        updateProfileNameJids.add(memberJid)
        loadAndSaveUnknownProfileNames(context, updateProfileNameJids)
    }

    private fun addParticipant(groupJid: String, jid: String, isOwner: Boolean) {
        if (!groupChatRepository.hasParticipant(groupJid, jid)) {
            groupChatRepository.addParticipant(groupJid, jid, isOwner)
        }
    }

    /**
     * The callback is invoked exactly once on every path: with an empty list on the early returns,
     * otherwise with the non-null names received, which is also empty if the request fails. A null
     * context only suppresses broadcasts.
     */
    fun loadAndSaveUnknownProfileNames(context: Context?, jids: List<String>, callback: ((List<String>) -> Unit)? = null) {
        if (jids.isEmpty()) {
            callback?.invoke(emptyList())
            return
        }

        val accountJid = accountRepository.getJID()
        val members = ArrayList<String>()
        for (jid in jids) {
            // Skips the account itself, known contacts and jids that already have a stored profile
            // name; the rest are looked up by name.
            if (jid != accountJid && !contactRepository.exist(jid) && !metadataRepository.hasProfileName(jid)) {
                members.add(JidUtil.createName(jid))
            }
        }
        if (members.isEmpty()) {
            callback?.invoke(emptyList())
            return
        }

        val addedProfileNames = ArrayList<String>()
        val response = userService.findUsers(members).execute()
        if (response.isSuccessful) {
            response.body()?.let {
                for (user in it) {
                    val userJid = JidUtil.createJid(user.userName)
                    val profileName = user.name
                    // A null name is stored as well, although it is left out of the callback list.
                    metadataRepository.setProfileName(userJid, profileName)

                    if (profileName != null) {
                        addedProfileNames.add(profileName)
                    }
                    context?.let { c -> BroadcastManager.sendUpdateProfileName(c, userJid, profileName) }
                }
            }
        }
        callback?.invoke(addedProfileNames)
    }

    /**
     * Metadata is removed only for a jid that no group in the repository still lists as a
     * participant.
     */
    fun deleteUnknownProfileNames(jids: List<String>) {
        for (jid in jids) {
            if (!groupChatRepository.hasParticipant(jid)) {
                metadataRepository.delete(jid)
            }
        }
    }

    /**
     * This and the following update methods change local state only after the server accepts the
     * change; on failure they return false and leave the repository untouched.
     */
    fun updateSubject(context: Context, groupJid: String, newSubject: String): Boolean {
        val groupId = JidUtil.createName(groupJid)
        val response = groupService.updateSubject(groupId, UpdateSubject(newSubject)).execute()
        if (response.isSuccessful) {
            groupChatRepository.setName(groupJid, newSubject)
            BroadcastManager.sendUpdateChatName(context, groupJid, newSubject)
            return true
        }
        return false
    }

    fun updateDescription(context: Context, groupJid: String, newDescription: String?): Boolean {
        val groupId = JidUtil.createName(groupJid)
        val response = groupService.updateDescription(groupId, UpdateDescription(newDescription)).execute()
        if (response.isSuccessful) {
            groupChatRepository.setDescription(groupJid, newDescription)
            BroadcastManager.sendUpdateChatDescription(context, groupJid, newDescription)
            return true
        }
        return false
    }

    fun updatePublicly(context: Context, groupJid: String, publicly: Boolean): Boolean {
        val groupId = JidUtil.createName(groupJid)
        val response = groupService.updatePublicly(groupId, UpdatePublicly(publicly)).execute()
        if (response.isSuccessful) {
            groupChatRepository.setPublicly(groupJid, publicly)
            BroadcastManager.sendUpdateChatPublicly(context, groupJid, publicly)
            return true
        }
        return false
    }

    fun updateReadOnly(context: Context, groupJid: String, readOnly: Boolean): Boolean {
        val groupId = JidUtil.createName(groupJid)
        val response = groupService.updateReadOnly(groupId, UpdateReadOnly(readOnly)).execute()
        if (response.isSuccessful) {
            groupChatRepository.setReadOnly(groupJid, readOnly)
            BroadcastManager.sendUpdateChatReadOnly(context, groupJid, readOnly)
            return true
        }
        return false
    }

    /**
     * A null or blank new owner is sent as no owner.
     */
    fun leave(context: Context, groupJid: String, newOwnerJid: String?): Boolean {
        val accountJid = accountRepository.getJID()
        val owner = if (newOwnerJid != null && newOwnerJid.isNotBlank()) JidUtil.createName(newOwnerJid) else null
        val groupId = JidUtil.createName(groupJid)
        val member = JidUtil.createName(accountJid)
        val response = groupService.leave(groupId, Leave(member, owner)).execute()
        // A 404 is treated as success, so local cleanup still runs when the server no longer knows
        // the membership or group.
        if (response.isSuccessful || response.code() == 404) {
            leaveAndBlockGroup(context, groupJid, accountJid, newOwnerJid)
            return true
        }
        return false
    }

    /**
     * The chat is blocked rather than deleted, so it stays in the repository; the leave broadcast
     * carries the chat re-read after blocking.
     */
    fun leaveAndBlockGroup(context: Context, groupJid: String, accountJid: String, newOwnerJid: String? = null) {
        groupChatRepository.deleteParticipant(groupJid, accountJid)
        BroadcastManager.sendDeleteParticipants(context, groupJid, listOf(accountJid), newOwnerJid)

        block(context, groupJid, true)
        BroadcastManager.sendLeaveChat(context, groupChatRepository.get(groupJid))
    }

    /**
     * Participants must be deleted before deleteUnknownProfileNames. Otherwise hasParticipant
     * would still find them in this group, and no metadata would be removed.
     */
    fun delete(context: Context, groupJid: String, deleteMedia: Boolean) {
        ProfilePictureManager.deleteLocal(context, groupJid)

        val jids = groupChatRepository.deleteAllParticipants(groupJid)
        deleteUnknownProfileNames(jids)

        groupChatRepository.delete(groupJid)
        groupEventRepository.delete(groupJid)
        // Messages of this chat are removed as well; deleteMedia is passed on unchanged.
        MessageManager.deleteMessages(groupJid, Type.GROUP, deleteMedia)

        BroadcastManager.sendRemoveChat(context, groupJid)
    }

    /**
     * Delegates to the inherited clear with the group type.
     */
    fun clear(context: Context, jid: String, deleteMedia: Boolean) {
        clear(context, jid, Type.GROUP, deleteMedia)
    }

    /**
     * After the server accepts, the group is fetched and merged, profile names are loaded for the
     * stored participants, the join is recorded as a group event and the chat is explicitly
     * unblocked before the join broadcast.
     */
    fun join(context: Context, groupJid: String): Boolean {
        val groupId = JidUtil.createName(groupJid)
        val accountJid = accountRepository.getJID()
        val accountPhoneNumber = JidUtil.createName(accountJid)
        val response = groupService.join(groupId, Member(accountPhoneNumber)).execute()
        if (response.isSuccessful) {
            saveOrUpdate(context, groupJid)
            val jids = groupChatRepository.getParticipantsJid(groupJid)
            loadAndSaveUnknownProfileNames(context, jids)

            groupEventRepository.join(groupJid)
            block(context, groupJid, false)
            BroadcastManager.sendJoinChat(context, groupChatRepository.get(groupJid))
            return true
        }
        return false
    }

    /**
     * An empty list returns false without any request. The local add goes through addMembers, and
     * no profile names are loaded here.
     */
    fun invite(context: Context, groupJid: String?, memberJids: List<String>): Boolean {
        if (memberJids.isEmpty()) {
            return false
        }

        val groupId = JidUtil.createName(groupJid)
        val members = memberJids.map { JidUtil.createName(it) }
        val response = groupService.invite(groupId, members).execute()
        if (response.isSuccessful) {
            groupChatRepository.addMembers(groupJid, memberJids)
            BroadcastManager.sendAddParticipants(context, groupJid, ArrayList(memberJids))
            return true
        }

        // Only failures are logged, with the member names and the error body.
        Timber.tag(TAG).e(String.format("Failed to invite members: %s, error: %s.", members, response.errorBody()))
        return false
    }

    /**
     * Mirrors invite. Metadata is cleared after the members are deleted, so it goes only for jids
     * that are in no other group.
     */
    fun ban(context: Context, groupJid: String, memberJids: List<String>): Boolean {
        if (memberJids.isEmpty()) {
            return false
        }

        val groupId = JidUtil.createName(groupJid)
        val members = memberJids.map { JidUtil.createName(it) }
        val response = groupService.ban(groupId, members).execute()
        if (response.isSuccessful) {
            groupChatRepository.deleteMembers(groupJid, memberJids)
            deleteUnknownProfileNames(memberJids)
            BroadcastManager.sendDeleteParticipants(context, groupJid, ArrayList(memberJids), null)
            return true
        }

        Timber.tag(TAG).e(String.format("Failed to ban members: %s, error: %s.", members, response.errorBody()))
        return false
    }
}
