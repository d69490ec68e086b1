/*
 * Shows a group chat and keeps it current from broadcasts. A receiver, registered before the base
 * activity's onCreate, checks each incoming action against the open chat's jid. It then updates
 * the chat's name, description, publicly flag, read-only flag, block state, profile picture,
 * senders' profile names or the in-memory participant list, and refreshes the view. onChange loads
 * the participants from the repository and launches coroutines for profile names and group
 * synchronisation. onDestroy cancels both and unregisters the receiver. The toolbar subtitle shows
 * the participant count, and the group's owner is never treated as read-only.
 */
package de.belvezo.messenger.chat.group

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import de.belvezo.messenger.R
import de.belvezo.messenger.chat.AbstractChatActivity
import de.belvezo.messenger.chat.coroutine.ProfileNamesCoroutine
import de.belvezo.messenger.chat.coroutine.SynchronizeGroupCoroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.service.repository.GroupChatRepository
import de.belvezo.messenger.util.BroadcastManager

class GroupChatActivity : AbstractChatActivity() {

    private val groupChatRepository: GroupChatRepository =
        ServiceManager.getInstance().groupChatRepository

    private val accountRepository: AccountRepository =
        ServiceManager.getInstance().accountRepository

    /**
     * Jids of the current members; null until onChange loads them, so participant broadcasts that
     * arrive earlier change nothing.
     */
    private var participants: MutableList<String>? = null
    /**
     * Both coroutines are kept only so that onDestroy can cancel them.
     */
    private var profileNamesCoroutine: ProfileNamesCoroutine? = null
    private var synchronizeGroupCoroutine: SynchronizeGroupCoroutine? = null
    private var groupChangeReceiver: GroupChangeReceiver? = null

    /**
     * The receiver registered here, before super.onCreate, whose onChange launches the coroutines
     * that broadcast to it, is unregistered in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("de.belvezo.messenger.chat.name.update")
        intentFilter.addAction("de.belvezo.messenger.chat.descriptionText.update")
        intentFilter.addAction("de.belvezo.messenger.chat.publicly.update")
        intentFilter.addAction("de.belvezo.messenger.chat.readOnly.update")
        intentFilter.addAction("de.belvezo.messenger.group.add.participants")
        intentFilter.addAction("de.belvezo.messenger.group.delete.participants")
        intentFilter.addAction("de.belvezo.messenger.chat.profilepicture")
        intentFilter.addAction("de.belvezo.messenger.chat.block")
        intentFilter.addAction("de.belvezo.messenger.chat.profilename")
        val receiver = GroupChangeReceiver()
        groupChangeReceiver = receiver
        BroadcastManager.registerReceiver(this, receiver, intentFilter)
        super.onCreate(savedInstanceState)
    }

    /**
     * Ownership overrides the stored flag: a chat stored as read-only still yields false when the
     * account's jid owns the group. With no chat loaded, false is returned.
     */
    override fun isReadOnly(): Boolean {
        chat?.let {
            var isReadOnly = it.isReadOnly
            if (groupChatRepository.isOwner(it.jid, accountRepository.jid)) {
                isReadOnly = false
            }
            return isReadOnly
        }
        return false
    }

    private inner class GroupChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            val bundle: Bundle? = intent.extras
            // Every broadcast is ignored while no chat is loaded.
            chat?.let { chat ->
                if ("de.belvezo.messenger.chat.profilepicture" == action) {
                    val jid = bundle?.getString("jid")
                    if (jid == chat.jid) {
                        val groupProfilePicture =
                            bundle?.getSerializable("profilePicture") as ProfilePicture?
                        setProfilePicture(groupProfilePicture)
                    }
                } else if ("de.belvezo.messenger.chat.profilename" == action) {
                    val jid = bundle?.getString("jid")
                    val profileName = bundle?.getString("profileName")
                    participants?.let {
                        // Names are updated only for senders in the loaded participant list. Every
                        // adapter item from that jid gets the new name, then the whole list is
                        // redrawn.
                        if (it.contains(jid)) {
                            messageAdapter.items.forEach { message: Message ->
                                if (message.from == jid) {
                                    message.fromProfileName = profileName
                                }
                            }
                            messageAdapter.notifyDataSetChanged()
                        }
                    }
                } else if ("de.belvezo.messenger.chat.name.update" == action) {
                    val jid = bundle?.getString("jid")
                    if (jid == chat.jid) {
                        val userChatName = bundle?.getString("chatName")
                        chat.name = userChatName
                        setChatTitle(userChatName)
                    }
                } else if ("de.belvezo.messenger.chat.descriptionText.update" == action) {
                    val jid = bundle?.getString("jid")
                    if (jid == chat.jid) {
                        chat.descriptionText = bundle?.getString("chatDescriptionText")
                    }
                } else if ("de.belvezo.messenger.chat.publicly.update" == action) {
                    val jid = bundle?.getString("jid")
                    if (jid == chat.jid) {
                        // The publicly flag is written first, and the chat's stored picture is
                        // applied again afterwards.
                        chat.isPublicly = bundle!!.getBoolean("publicly")
                        setProfilePicture(chat.profilePicture)
                    }
                } else if ("de.belvezo.messenger.chat.readOnly.update" == action) {
                    val jid = bundle?.getString("jid")
                    if (jid == chat.jid) {
                        // The flag is stored before readOnlyChat runs, which, through isReadOnly,
                        // still exempts the owner.
                        chat.isReadOnly = bundle!!.getBoolean("chatReadOnly")
                        readOnlyChat()
                    }
                } else {
                    // Block broadcasts name the group under "jid", participant broadcasts under
                    // "groupJid". Of the registered actions, only the block and the two
                    // participant actions reach this branch.
                    val jid: String? = if ("de.belvezo.messenger.chat.block" == action) {
                        bundle?.getString("jid")
                    } else {
                        bundle?.getString("groupJid")
                    }
                    if (jid == chat.jid) {
                        when (action) {
                            "de.belvezo.messenger.group.add.participants" -> {
                                participants?.let {
                                    val addParticipants =
                                        bundle?.getSerializable("participants") as ArrayList<String>
                                    // Jids already present are not filtered out, so a duplicate is
                                    // added again and counted twice in the subtitle. removeAll
                                    // below drops every occurrence of each listed jid.
                                    it.addAll(addParticipants)
                                }
                            }
                            "de.belvezo.messenger.group.delete.participants" -> {
                                participants?.let {
                                    val removeParticipants =
                                        bundle?.getSerializable("participants") as ArrayList<String>
                                    it.removeAll(removeParticipants)
                                }
                            }
                            "de.belvezo.messenger.chat.block" -> {
                                val blocked = bundle?.getBoolean("blocked") ?: false
                                chat.isBlocked = blocked
                                // The list is rebuilt from the repository only if it was already
                                // loaded; a null list stays null.
                                participants?.let {
                                    it.clear()
                                }
                                participants?.let {
                                    val list =
                                        groupChatRepository.getParticipantsJid(chat.jid)
                                    it.addAll(list)
                                }
                                blockChat()
                            }
                        }
                        // Runs for every action in this branch once the jid matches. For example,
                        // 3 participants gives the plural string formatted with 3, and an unloaded
                        // list gives -1.
                        setToolbarSubtitle(getSubTitle(participants?.size ?: -1))
                    }
                }
            }
        }
    }

    override fun onChange(intent: Intent) {
        // The base class handles the change first, so that chat is set before it is read here.
        super.onChange(intent)
        chat?.let {
            it.jid?.let { jid ->
                participants = groupChatRepository.getParticipantsJid(jid)
                val profileNames = ProfileNamesCoroutine(this, jid)
                profileNamesCoroutine = profileNames
                CoroutineManager.launch(profileNames)
                val synchronizeGroup = SynchronizeGroupCoroutine(this, jid)
                synchronizeGroupCoroutine = synchronizeGroup
                CoroutineManager.launch(synchronizeGroup)
                setToolbarSubtitle(getSubtitle())
            }
        }
    }

    /**
     * Both coroutines are cancelled and the receiver registered in onCreate is released after the
     * base teardown, so no broadcast reaches this activity once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        CoroutineManager.cancel(profileNamesCoroutine)
        CoroutineManager.cancel(synchronizeGroupCoroutine)
        BroadcastManager.unregisterReceiver(this, groupChangeReceiver)
    }

    /**
     * Only exactly 1 selects the singular string; 0, -1 and larger counts use the plural, so
     * before loading the text reads with -1.
     */
    private fun getSubTitle(numberOfParticipants: Int): String {
        val subTitle = resources.getString(
            if (numberOfParticipants == 1) R.string.number_of_participant
            else R.string.number_of_participants
        )
        return String.format(subTitle, numberOfParticipants)
    }

    /**
     * Used by the base class and onChange; it derives the count from the loaded participant list,
     * falling back to -1 when none is loaded.
     */
    override fun getSubtitle(): String {
        val participantSize: Int = participants?.size ?: -1
        return getSubTitle(participantSize)
    }
}
