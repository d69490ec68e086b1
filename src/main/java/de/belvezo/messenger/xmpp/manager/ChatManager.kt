/*
 * Manages the signed-in account and one-to-one chats: it registers, logs in and deletes the
 * account through the user service, keeps an in-memory map of contacts' presence states, and
 * builds Chat objects. Incoming XMPP presence enters through onReceivePresence, which sends
 * buddy-change extensions to the BuddyListener, passes profile-picture events to the parent class,
 * or records a State. loadStates, loadState, setNoFriendsState and changeStates feed the same map,
 * and each change to it is reported to the listener if one is set. getMode, getState,
 * findOrCreateChat and the last-online lookups read that map, and getMode reports DISCONNECT
 * whenever the connection manager is not connected. register, setName, setNickname and setPublicly
 * call the server first and write to local repositories only after a successful response.
 */
package de.belvezo.messenger.xmpp.manager

import android.content.Context
import android.os.Build
import androidx.preference.PreferenceManager
import de.belvezo.messenger.R
import de.belvezo.messenger.api.model.ContainsContact
import de.belvezo.messenger.api.model.Device
import de.belvezo.messenger.api.model.Last
import de.belvezo.messenger.api.model.Mode
import de.belvezo.messenger.api.model.Nickname
import de.belvezo.messenger.api.model.Publicly
import de.belvezo.messenger.api.model.Subscription
import de.belvezo.messenger.api.model.User
import de.belvezo.messenger.api.model.Visible
import de.belvezo.messenger.background.connection.ConnectionManager
import de.belvezo.messenger.crypto.EncryptorAesGcmPassword
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.service.domain.State
import de.belvezo.messenger.service.domain.StateMode
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.update.Version
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.DateUtil
import de.belvezo.messenger.util.Settings
import de.belvezo.messenger.util.StateUtil
import de.belvezo.messenger.xmpp.extension.BuddyChange
import de.belvezo.messenger.xmpp.listener.BuddyListener
import de.belvezo.messenger.xmpp.util.JidUtil
import java.io.IOException
import java.util.Date
import java.util.UUID
import java.util.concurrent.CountDownLatch
import org.jivesoftware.smack.packet.Presence
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * A singleton, so the states map and the listener are shared by every caller in the process.
 */
object ChatManager : DefaultChatManager() {

    internal val TAG: String = ChatManager::class.java.simpleName

    private val userService = ServiceManager.getInstance().userService
    private val configService = ServiceManager.getInstance().configService
    internal val accountRepository = ServiceManager.getInstance().accountRepository
    private val messageRepository = ServiceManager.getInstance().messageRepository
    private val chatRepository = ServiceManager.getInstance().chatRepository
    private val contactRepository = ServiceManager.getInstance().contactRepository
    internal val metadataRepository = ServiceManager.getInstance().metadataRepository

    /**
     * Keyed by bare JID string; entries are added or replaced, and this object never removes them.
     */
    private val states = HashMap<String, State>()
    /**
     * Holds a single listener: setting a new one replaces the old one, and null turns off every
     * stateChanged, accept, declined and deleted notification.
     */
    private var buddyListener: BuddyListener? = null

    fun getBuddyListener(): BuddyListener? {
        return buddyListener
    }

    fun setBuddyListener(buddyListener: BuddyListener?) {
        ChatManager.buddyListener = buddyListener
    }

    override fun onReceivePresence(presence: Presence) {
        // The bare JID drops the resource, so presences from any resource of one contact land in
        // the same map entry.
        val jid = presence.from.asBareJid().toString().intern()
        val accountJid = accountRepository.jid
        // Presence from the account's own JID is ignored, so the account never gets an entry in
        // the contacts' state map.
        if (jid == accountJid) {
            return
        }
        // A buddy-change presence is handled only as a friendship event and returns before the
        // state map is touched; a null action does nothing.
        if (presence.hasExtension("change", "http://jabber.org/protocol/buddy")) {
            val buddyChange = presence.getExtension("change", "http://jabber.org/protocol/buddy") as BuddyChange
            val from = buddyChange.from
            when (buddyChange.action) {
                BuddyChange.Action.ACCEPT -> if (buddyListener != null) {
                    buddyListener!!.accept(from)
                }
                BuddyChange.Action.DECLINE -> if (buddyListener != null) {
                    buddyListener!!.declined(from)
                }
                BuddyChange.Action.DELETE -> if (buddyListener != null) {
                    buddyListener!!.deleted(from)
                }
                null -> {}
            }
            return
        }
        // Profile-picture events are left to DefaultChatManager and do not change the stored
        // state.
        if (presence.hasExtension("profilePictureEvent", "http://jabber.org/protocol/transfer")) {
            super.onReceivePresence(presence)
            return
        }
        val mode = StateUtil.getStateMode(presence, true)
        // For OFFLINE the text comes from the locally stored state for this JID; for any other
        // mode it comes from the presence status.
        val text = if (mode == StateMode.OFFLINE) {
            metadataRepository.getState(jid)
        } else {
            presence.status
        }
        // The text stays null if neither the stored state nor the presence status is present.
        val state = State(text, mode)
        states[jid] = state
        if (buddyListener != null) {
            buddyListener!!.stateChanged(jid, state)
        }
    }

    @Throws(Exception::class)
    fun register(phoneNumber: String, name: String, state: String, publicly: Boolean): Boolean {
        // A random UUID becomes the account password: the server gets it in plain form, while the
        // local repository only stores it encrypted with the configured encryption password.
        val password = UUID.randomUUID().toString()
        val response = userService.register(User(phoneNumber, password, null, name, null, publicly)).execute()
        if (response.isSuccessful) {
            val jid = JidUtil.createJid(phoneNumber)
            var nickname: String? = null
            // The nickname is assigned by the server; it stays null when the response has no body.
            response.body()?.let { registeredUser ->
                nickname = registeredUser.nickname
            }
            val encryptedPassword: String = EncryptorAesGcmPassword.encrypt(password, configService.encryptionPassword)
            // An existing account is updated in place. Each setter that fails returns false at
            // once, so values written before the failure stay written.
            if (accountRepository.isRegistered) {
                accountRepository.setNickname(nickname)
                if (!accountRepository.setNickname(nickname)) {
                    return false
                }
                if (!accountRepository.setPublicly(publicly)) {
                    return false
                }
                if (!accountRepository.setPassword(encryptedPassword)) {
                    return false
                }
            } else {
                if (!accountRepository.register(jid, nickname, phoneNumber, encryptedPassword, publicly)) {
                    return false
                }
            }
            // Verified flag, state text and profile name are written only after the account data
            // was stored.
            accountRepository.setVerified(true)
            metadataRepository.setState(jid, state)
            metadataRepository.setProfileName(jid, name)
            return true
        }
        // An unsuccessful HTTP status gives false, while I/O errors from execute propagate to the
        // caller as declared.
        return false
    }

    /**
     * Runs asynchronously and LoginCallback handles the result; appVersion is set only when
     * Environment returns a version pair.
     */
    fun login(context: Context) {
        val jid = accountRepository.phoneNumber
        val device = Device()
        val version = Environment.getVersion(context)
        if (version != null) {
            device.appVersion = Version(version.first, version.second).fullVersion
        }
        device.os = configService.os
        device.osVersion = Build.VERSION.RELEASE
        userService.login(jid!!, device).enqueue(LoginCallback())
    }

    /**
     * The server account is deleted first, and local data is wiped only after that succeeds. Later
     * steps stop at the first failure, so a failing directory deletion returns false after the
     * database is already gone and before preferences are cleared.
     */
    fun deleteAccount(context: Context): Boolean {
        try {
            val jid = accountRepository.phoneNumber
            val response = userService.delete(jid).execute()
            if (!response.isSuccessful) {
                Timber.tag(TAG).e("Failed to delete account on server.")
                return false
            }
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to delete account on server.")
            return false
        }
        val serviceManager = ServiceManager.getInstance()
        serviceManager.databaseHandler.deleteDatabase()
        try {
            serviceManager.fileSystemService.deleteVoiceAppDirectory()
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to delete external VoiceApp directory.")
            return false
        }
        try {
            serviceManager.fileSystemService.deleteInternalVoiceAppDirectory()
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to delete internal VoiceApp directory.")
            return false
        }
        // Preferences are cleared last; apply writes them asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply()
        return true
    }

    /**
     * When disconnected, every JID is marked OFFLINE with its stored text and the method returns
     * without a request and without calling completion. When connected, one request for all
     * numbers is sent, and LoadStatesCallback handles its response and completion.
     */
    fun loadStates(context: Context, jids: List<String>, completion: () -> Unit) {
        if (!ConnectionManager.getInstance().isConnected) {
            for (jid in jids) {
                val state = metadataRepository.getState(jid)
                updateState(jid, State(state, StateMode.OFFLINE))
            }
            return
        }
        val numbers = jids.map { jid -> JidUtil.createName(jid) }
        val phoneNumber = accountRepository.phoneNumber
        userService.containsContact(ContainsContact(phoneNumber, numbers)).enqueue(LoadStatesCallback(completion, context))
    }

    /**
     * Fetches one contact's state asynchronously; LoadStateCallback receives the original JID so
     * it can update the right entry.
     */
    internal fun loadState(context: Context, jid: String) {
        val name = JidUtil.createName(jid)
        userService.getState(name).enqueue(LoadStateCallback(jid, context))
    }

    /**
     * Clears the stored state text and records NO_FRIENDS with no text.
     */
    internal fun setNoFriendsState(jid: String) {
        metadataRepository.setState(jid, null)
        updateState(jid, State(StateMode.NO_FRIENDS))
    }

    /**
     * Shared path for writing the map and notifying the listener, used by this object and by the
     * callbacks.
     */
    internal fun updateState(jid: String, state: State) {
        states[jid] = state
        if (buddyListener != null) {
            buddyListener!!.stateChanged(jid, state)
        }
    }

    /**
     * Returns false while disconnected, because getMode then reports DISCONNECT.
     */
    fun hasNoFriendship(jid: String): Boolean {
        return getMode(jid) === StateMode.NO_FRIENDS
    }

    fun getMode(): StateMode? {
        val jid = accountRepository.jid
        return getMode(jid)
    }

    /**
     * The connection is checked first, so while disconnected every JID, groups and bots included,
     * gets DISCONNECT. When connected, groups and bots get null, and so does a JID that has no
     * entry yet.
     */
    fun getMode(jid: String): StateMode? {
        return if (!ConnectionManager.getInstance().isConnected) {
            StateMode.DISCONNECT
        } else if (JidUtil.isGroup(jid) || JidUtil.isBot(jid)) {
            null
        } else if (states[jid] != null) {
            states[jid]!!.mode
        } else {
            null
        }
    }

    fun getState(jid: String): State? {
        return states[jid]
    }

    fun sendOnlineState() {
        sendState(Mode.ONLINE)
    }

    fun sendAwayState() {
        sendState(Mode.AWAY)
    }

    /**
     * Does nothing when no account JID is stored. The stored state text must be non-null, because
     * it is sent together with the mode and handed to SendStateCallback.
     */
    private fun sendState(mode: Mode) {
        val jid = accountRepository.jid
        jid?.let {
            val metadataState = metadataRepository.getState(jid)
            val name = JidUtil.createName(jid)
            val resource = configService.resource
            val state = de.belvezo.messenger.api.model.State(mode, metadataState!!)
            userService.setState(name, resource, state).enqueue(SendStateCallback(metadataState))
        }
    }

    /**
     * Only sends when the last-online setting is enabled, and then always sends visible = true
     * asynchronously.
     */
    fun setLastOnlineDate(context: Context) {
        if (Settings.isLastOnline(context)) {
            val jid = accountRepository.phoneNumber
            if (jid != null) {
                userService.setLastOnline(jid, Visible(true)).enqueue(SetLastOnlineCallback())
            }
        }
    }

    /**
     * Blocking variant that returns the server's success; it returns false when no phone number is
     * stored.
     */
    fun setLastOnlineDate(visible: Boolean): Boolean {
        val jid = accountRepository.phoneNumber
        if (jid != null) {
            val response = userService.setLastOnline(jid, Visible(visible)).execute()
            return response.isSuccessful
        }
        return false
    }

    /**
     * Changes the mode of each cached State in place and keeps its text, then notifies the
     * listener once per JID.
     */
    fun changeStates(mode: StateMode) {
        for ((jid, state) in states) {
            state.mode = mode
            if (buddyListener != null) {
                buddyListener!!.stateChanged(jid, state)
            }
        }
    }

    /**
     * Blocks on the server call; the profile name is stored under the JID built from the phone
     * number only on success.
     */
    fun setName(name: String): Boolean {
        val jid = accountRepository.phoneNumber
        val response = userService.setName(jid!!, name).execute()
        if (response.isSuccessful) {
            metadataRepository.setProfileName(JidUtil.createJid(jid), name)
            return true
        }
        return false
    }

    /**
     * On success, stores the nickname locally and broadcasts it under the JID built from the phone
     * number.
     */
    fun setNickname(context: Context, nickname: String): Boolean {
        val jid = accountRepository.phoneNumber
        val response = userService.setNickname(jid!!, Nickname(nickname)).execute()
        if (response.isSuccessful) {
            accountRepository.setNickname(nickname)
            BroadcastManager.sendUpdateProfileNickname(context, JidUtil.createJid(jid), nickname)
            return true
        }
        return false
    }

    /**
     * On success, stores the flag locally and broadcasts it under the JID built from the phone
     * number.
     */
    fun setPublicly(context: Context, publicly: Boolean): Boolean {
        val jid = accountRepository.phoneNumber
        val response = userService.setPublicly(jid!!, Publicly(publicly)).execute()
        if (response.isSuccessful) {
            accountRepository.setPublicly(publicly)
            BroadcastManager.sendUpdateProfilePublicly(context, JidUtil.createJid(jid), publicly)
            return true
        }
        return false
    }

    /**
     * Without a phone number, completion gets false at once; otherwise SetSubscriptionCallback
     * receives the requested value and the completion.
     */
    fun setSubscription(context: Context, subscription: Boolean, completion: ((Boolean) -> Unit)? = null) {
        val jid = accountRepository.phoneNumber
        if (jid != null) {
            userService.setSubscription(jid, Subscription(subscription)).enqueue(SetSubscriptionCallback(subscription, completion, context))
        } else completion?.let { comp -> comp(false) }
    }

    /**
     * Returns null when a chat already exists. Otherwise the new chat is saved, broadcast and has
     * its profile picture checked.
     */
    fun saveIfNotExist(context: Context, jid: String, name: String, publicly: Boolean): Chat? {
        if (!chatRepository.exist(jid)) {
            val chat = chatRepository.save(jid, name, null, publicly, Type.CHAT)
            BroadcastManager.sendAddChat(context, chat)
            ProfilePictureManager.checkAndDownloadOrDelete(context, jid)
            return chat
        }
        return null
    }

    fun createChat(contact: Contact, publicly: Boolean = false): Chat {
        return createChat(contact, Type.CHAT, publicly)
    }

    /**
     * Builds an unsaved Chat whose unread count and last message are looked up by both JID and
     * type.
     */
    fun createChat(contact: Contact, type: Type, publicly: Boolean = false): Chat {
        val chat = Chat()
        chat.setJid(contact.jid)
        chat.setName(contact.name)
        chat.setProfilePicture(contact.profilePicture)
        chat.setType(type)
        chat.setNumberOfUnreadMessages(messageRepository.getNumberOfUnreadMessages(contact.jid, type))
        chat.setLastMessage(messageRepository.getLastMessage(contact.jid, type))
        chat.setState(contact.state)
        chat.setPublicly(publicly)
        return chat
    }

    /**
     * Returns the stored chat if there is one; otherwise builds an unsaved chat without adding it
     * to the repository or the state map.
     */
    fun findOrCreateChat(jid: String): Chat {
        val chat = chatRepository.get(jid)
        if (chat != null) {
            return chat
        }
        val fileSystemService = ServiceManager.getInstance().fileSystemService
        var name = contactRepository.getName(jid)
        // Name fallback: contact name, then the name derived from the JID, then an empty string.
        if (name == null) {
            name = JidUtil.createName(jid)
            if (name == null) {
                name = ""
            }
        }
        val file = fileSystemService.getProfilePictureByJid(jid)
        // Without a cached state, the mode comes from getMode: a disconnected client gives
        // DISCONNECT, and a connected client with no entry gives null, which becomes INEXISTENT.
        val state = states[jid] ?: State(metadataRepository.getState(jid), getMode(jid) ?: StateMode.INEXISTENT)
        val newChat = Chat()
        newChat.setJid(jid)
        newChat.setName(name)
        newChat.setType(Type.CHAT)
        newChat.setProfilePicture(file)
        newChat.setState(state)
        newChat.setPublicly(false)
        newChat.setSubscription(false)
        return newChat
    }

    /**
     * Only a null mode, or one for which contains(DISCONNECT, NO_FRIENDS) is false, goes on. The
     * setting must be enabled and the JID must be a contact; ONLINE returns the online string
     * without any request.
     */
    fun lastOnline(context: Context, translationKey: Int?, jid: String): String? {
        val mode = getMode(jid)
        if (mode == null || !mode.contains(StateMode.DISCONNECT, StateMode.NO_FRIENDS)) {
            if (Settings.isLastOnline(context)) {
                if (contactRepository.exist(jid)) {
                    if (mode === StateMode.ONLINE) {
                        return context.getString(R.string.online)
                    }
                    val name = JidUtil.createName(jid)
                    var last: Last? = null
                    val countDownLatch = CountDownLatch(1)
                    // A failed or unsuccessful request leaves last null, so the method returns
                    // null.
                    userService.getLastOnline(name!!).enqueue(object : Callback<Last> {
                        override fun onResponse(call: Call<Last>, response: Response<Last>) {
                            if (response.isSuccessful) {
                                last = response.body()
                            }
                            countDownLatch.countDown()
                        }

                        override fun onFailure(call: Call<Last>, t: Throwable) {
                            countDownLatch.countDown()
                        }
                    })
                    // Blocks until the asynchronous request has answered.
                    countDownLatch.await()
                    val timestamp: Date? = last?.timestamp
                    if (timestamp != null) {
                        // Any non-null translationKey selects the last_online_date template; the
                        // key's value itself is not read.
                        if (translationKey != null) {
                            val translation = context.getString(R.string.last_online_date)
                            return String.format(translation, DateUtil.prettyFormat(context, timestamp))
                        } else {
                            return DateUtil.prettyFormat(context, timestamp)
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Same gate as lastOnline, but the request is synchronous. A body without a timestamp still
     * reaches minutesBetween with null.
     */
    fun lastConnected(context: Context, jid: String): String? {
        val mode = getMode(jid)
        if (mode == null || !mode.contains(StateMode.DISCONNECT, StateMode.NO_FRIENDS)) {
            if (Settings.isLastOnline(context)) {
                if (contactRepository.exist(jid)) {
                    if (mode === StateMode.ONLINE) {
                        return context.getString(R.string.connected)
                    }
                    val name = JidUtil.createName(jid)
                    val response = userService.getLastConnected(name!!).execute()
                    if (response.isSuccessful) {
                        var timestamp: Date? = null
                        response.body()?.let { last ->
                            timestamp = last.timestamp
                        }
                        val minutes: Long = DateUtil.minutesBetween(timestamp)
                        // Zero minutes since the last connection counts as connected; any other
                        // value is shown as a formatted date.
                        if (minutes == 0L) {
                            return context.getString(R.string.connected)
                        } else return DateUtil.prettyFormat(context, timestamp)
                    }
                }
            }
        }
        return null
    }

    /**
     * Messages are deleted before the chat row. The local profile picture is kept while the JID is
     * still a contact, and the broadcast goes out last.
     */
    fun delete(context: Context, jid: String, deleteMedia: Boolean) {
        MessageManager.deleteMessages(jid, Type.CHAT, deleteMedia)
        chatRepository.delete(jid)
        if (!contactRepository.exist(jid)) {
            ProfilePictureManager.deleteLocal(context, jid)
        }
        BroadcastManager.sendRemoveChat(context, jid)
    }

    /**
     * Delegates to the parent with the type fixed to CHAT.
     */
    fun clear(context: Context, jid: String, deleteMedia: Boolean) {
        super.clear(context, jid, Type.CHAT, deleteMedia)
    }
}
