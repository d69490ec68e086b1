/*
 * Applies incoming group-chat events to local group state and then shows the user a notification
 * about each one. Each public handler first updates groupChatRepository and broadcasts the change
 * through BroadcastManager, and only then calls sendNotification. Handlers that name members
 * resolve those names through getContactNames, which may call back later if unknown profile names
 * have to be loaded first. sendNotification builds a notification with a circular group avatar and
 * either a chat or a group-info intent, and on Android N and later it also posts a group summary.
 * The repositories are read from ServiceManager when the object is first used, so ServiceManager
 * must be ready before any handler runs.
 */
package de.belvezo.messenger.push.notification

import android.content.Context
import android.os.Build

import de.belvezo.messenger.R
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.JidUtil

import timber.log.Timber

object NotificationGroupSender {

    private val TAG = NotificationGroupSender::class.java.simpleName

    private val groupChatRepository = ServiceManager.getInstance().groupChatRepository

    private val accountRepository = ServiceManager.getInstance().accountRepository

    private val contactRepository = ServiceManager.getInstance().contactRepository

    private val metadataRepository = ServiceManager.getInstance().metadataRepository

    fun sendInvitation(context: Context, groupJid: String) {
        Timber.tag(TAG).i("Invite into group: $groupJid")
        // sendBan blocks a group with true, so an invitation first calls block with false to undo
        // that before the group is saved again.
        if (groupChatRepository.isBlocked(groupJid)) {
            GroupChatManager.block(context, groupJid, false)
        }
        // No notification is shown when saveOrUpdate returns null.
        GroupChatManager.saveOrUpdate(context, groupJid)?.let {
            sendNotification(context, it, R.string.group_invitation)
        }
    }

    fun sendJoin(context: Context, groupJid: String, jid: String, bodyKey: String) {
        Timber.tag(TAG).i("Member $jid join group: $groupJid")

        val group = groupChatRepository.get(groupJid)
        group ?: return
        // Only a participant that is not already stored is added and announced, so a repeated join
        // event for the same jid produces no second broadcast or notification.
        if (groupChatRepository.hasParticipant(groupJid, jid).not()) {
            groupChatRepository.addParticipant(groupJid, jid, false)
            BroadcastManager.sendAddParticipants(context, groupJid, arrayListOf(jid))

            getContactNames(context, arrayListOf(jid)) {
                // it[0] is the resolved name of the single jid passed in, used as the format
                // argument of the string resource named by bodyKey.
                sendNotification(context, group, getBodyKeyIdentifier(context, bodyKey), it[0], false)
            }
        }
    }

    fun sendBan(context: Context, groupJid: String) {
        Timber.tag(TAG).i("Ban from group: $groupJid")

        val group = groupChatRepository.get(groupJid)
        group ?: return

        // The ban removes the own account from the participant list before blocking the group, and
        // it notifies listeners with a null new owner.
        val ownJid = accountRepository.jid
        groupChatRepository.deleteParticipant(groupJid, ownJid)
        BroadcastManager.sendDeleteParticipants(context, groupJid, arrayListOf(ownJid), null)

        GroupChatManager.block(context, groupJid, true)

        sendNotification(context, group, R.string.group_ban)
    }

    fun sendLeave(context: Context, groupJid: String, jid: String, newOwner: String?) {
        Timber.tag(TAG).i("Participant $jid leave group: $groupJid, new owner: $newOwner")

        val group = groupChatRepository.get(groupJid)
        group ?: return
        val contact = contactRepository[jid]
        // A leaving participant who is not a saved contact is named from the jid itself.
        val senderName = contact?.name ?: JidUtil.createName(jid)

        // The owner change is stored before the notification text is chosen.
        if (newOwner != null) {
            groupChatRepository.changeOwner(groupJid, newOwner)
        }
        // When the own account becomes owner, the formatted leave sentence is nested as the
        // argument of the change-owner string. Otherwise only the plain leave sentence is shown.
        if (newOwner != null && newOwner == accountRepository.jid) {
            val body =  context.resources.getString(R.string.group_leave, senderName)
            sendNotification(context, group, R.string.group_change_owner, body)
        } else {
            sendNotification(context, group, R.string.group_leave, senderName)
        }

        // The participant is removed only after the notification, and the same one-element list
        // goes to both deleteUnknownProfileNames and the broadcast.
        groupChatRepository.deleteParticipant(groupJid, jid)

        val deletedParticipants = arrayListOf(jid)
        GroupChatManager.deleteUnknownProfileNames(deletedParticipants)
        BroadcastManager.sendDeleteParticipants(context, groupJid, deletedParticipants, newOwner)
    }

    fun sendAddMembers(context: Context, groupJid: String, members: List<String>) {
        Timber.tag(TAG).i("Add members $members to group: $groupJid")

        // The members are stored and broadcast at once, before their names are resolved.
        groupChatRepository.addMembers(groupJid, members)
        BroadcastManager.sendAddParticipants(context, groupJid, ArrayList(members))

        getContactNames(context, members) {
            // The group is read again inside the callback because the callback may run after names
            // have loaded. If the group is gone by then, nothing is shown. For example, names A
            // and B appear as "A, B".
            val group = groupChatRepository.get(groupJid) ?: return@getContactNames
            sendNotification(context, group, R.string.add_members, it.joinToString())
        }

    }

    fun sendDeleteMembers(context: Context, groupJid: String, members: List<String>) {
        Timber.tag(TAG).i("Delete members $members from group: $groupJid")

        groupChatRepository.deleteMembers(groupJid, members)
        BroadcastManager.sendDeleteParticipants(context, groupJid, ArrayList(members), null)

        getContactNames(context, members) {
            // Unlike in sendAddMembers, the cleanup of unknown profile names below still runs when
            // the group no longer exists.
            val group = groupChatRepository.get(groupJid)
            if (group != null) {
                sendNotification(context, group, R.string.delete_members, it.joinToString())
            }
            GroupChatManager.deleteUnknownProfileNames(members)
        }
    }

    fun sendSubject(context: Context, groupJid: String, subject: String) {
        Timber.tag(TAG).i("Subject from group: $groupJid was changed to $subject")

        // The subject becomes the stored chat name, and the notification opens group info rather
        // than the chat.
        groupChatRepository.setName(groupJid, subject)
        BroadcastManager.sendUpdateChatName(context, groupJid, subject)

        val group = groupChatRepository.get(groupJid) ?: return
        sendNotification(context, group, R.string.group_change_subject, openGroupInfo = true)
    }

    fun sendDescription(context: Context, groupJid: String, description: String?, bodyKey: String) {
        Timber.tag(TAG).i("Description from group: $groupJid was changed to $description")

        groupChatRepository.setDescription(groupJid, description)
        BroadcastManager.sendUpdateChatDescription(context, groupJid, description)

        // This is the same lookup as getBodyKeyIdentifier, written inline.
        val bodyKeyIdentifier = context.resources.getIdentifier(bodyKey, "string", context.packageName)
        val group = groupChatRepository.get(groupJid) ?: return
        sendNotification(context, group, bodyKeyIdentifier, openGroupInfo = true)
    }

    fun sendPublicly(context: Context, groupJid: String, publicly: Boolean, bodyKey: String) {
        Timber.tag(TAG).i("Publicly group: $groupJid settings was changed to $publicly.")

        groupChatRepository.setPublicly(groupJid, publicly)

        BroadcastManager.sendUpdateChatPublicly(context, groupJid, publicly)

        val bodyKeyIdentifier = context.resources.getIdentifier(bodyKey, "string", context.packageName)
        val group = groupChatRepository.get(groupJid) ?: return
        sendNotification(context, group, bodyKeyIdentifier, openGroupInfo = true)
    }

    fun sendReadOnly(context: Context, groupJid: String, readOnly: Boolean, bodyKey: String) {
        Timber.tag(TAG).i("Read only group: $groupJid settings was changed to $readOnly.")

        groupChatRepository.setReadOnly(groupJid, readOnly)

        BroadcastManager.sendUpdateChatReadOnly(context, groupJid, readOnly)

        val bodyKeyIdentifier = context.resources.getIdentifier(bodyKey, "string", context.packageName)
        val group = groupChatRepository.get(groupJid) ?: return
        // Unlike the subject, description and publicly handlers, this notification opens the chat
        // rather than group info.
        sendNotification(context, group, bodyKeyIdentifier)
    }

    /**
     * Android returns 0 when the app package has no string resource with this name.
     */
    private fun getBodyKeyIdentifier(context: Context, bodyKey: String): Int {
        return context.resources.getIdentifier(bodyKey, "string", context.packageName)
    }

    /**
     * Tries each jid's contact name first and then its stored profile name. Jids with neither are
     * collected and loaded through GroupChatManager. Known names come first and loaded ones are
     * appended, so order can differ from jids. For example, with a, b and c where only b is
     * unknown, the result is name(a), name(c), then loaded(b). The callback runs synchronously
     * when every name is known.
     */
    private fun getContactNames(context: Context, jids: List<String>, callback: (List<String>) -> Unit) {
        val contacts = ArrayList<String>()

        val unknownParticipants = ArrayList<String>()
        jids.forEach { jid ->
            var contactName = contactRepository.getName(jid)
            if (contactName.isNullOrEmpty()) {
                contactName = metadataRepository.getProfileName(jid)
            }
            if (contactName.isNullOrEmpty()) {
                unknownParticipants.add(jid)
            } else {
                contacts.add(contactName)
            }
        }

        if (unknownParticipants.isEmpty()) {
            callback.invoke(contacts)
        } else {
            GroupChatManager.loadAndSaveUnknownProfileNames(context, unknownParticipants) {
                contacts.addAll(it)
                callback.invoke(contacts)
            }
        }


    }

    private fun sendNotification(context: Context, group: Chat, content: Int, contentArgs: Any? = null, openGroupInfo: Boolean = false) {
        // The thumbnail is used only if it exists and decodes. Otherwise the default group
        // drawable is used, and either way the image is cropped to a circle.
        val bitmap = if (group.profilePicture?.hasThumb() == true) {
            BitmapUtil.createCircleBitmap(
                BitmapUtil.createBitmap(context, group.profilePicture.thumb)
                    ?: BitmapUtil.createBitmap(context, R.drawable.group)
            )
        } else {
            BitmapUtil.createCircleBitmap(BitmapUtil.createBitmap(context, R.drawable.group))
        }

        val title = group.name

        val intent = if (openGroupInfo) {
            ActivityManager.createGroupInfoPendingIntent(context, group)
        } else {
            ActivityManager.createChatPendingIntent(context, group, true, true)
        }

        // The id joins the group name with the current time in milliseconds, so each event posts a
        // new notification instead of replacing the previous one.
        val notification = Notification()
            .setId("$title - ${System.currentTimeMillis()}")
            .setChannelId("de.belvezo.messenger.push.notification.channel.group")
            .setGroupKey("Group")
            .setTitle(title)
            .setText(context.resources.getString(content, contentArgs))
            .setIntent(intent)
            .setLargeIcon(bitmap)

        val notificationSender = NotificationSender.newInstance(context)
        notificationSender.sendNotification(notification)

        // On N and later, a summary with the same group key bundles all group notifications and
        // opens the chat list.
        if (Environment.isMinSdkVersion(Build.VERSION_CODES.N)) {
            val summary = Notification()
                .setChannelId("de.belvezo.messenger.push.notification.channel.group")
                .setGroupKey("Group")
                .setGlobalSummary(context.resources.getString(R.string.group_channel_name))
                .setGlobalIntent(ActivityManager.createChatListPendingIntent(context))
            notificationSender.sendSummaryNotification(summary)
        }
    }

}
