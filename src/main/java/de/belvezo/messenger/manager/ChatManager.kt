/*
 * Manages the signed-in account, the presence state of chat partners and one-to-one chats, using
 * the server user and contact APIs and the local repositories. Network calls come in two forms:
 * execute() runs synchronously and must happen off the main thread, while enqueue() hands the
 * result to a callback. Presence is held in the in-memory states map, keyed by JID. The text of
 * each state is mirrored into metadataRepository and announced through BroadcastManager, so other
 * screens read from the map and from broadcasts instead of calling the server. Most account
 * operations need a stored phone number, so register must have succeeded before they are used.
 */
package de.belvezo.messenger.manager

import android.content.Context
import android.os.Build
import androidx.preference.PreferenceManager
import de.belvezo.messenger.R
import de.belvezo.messenger.api.model.Device
import de.belvezo.messenger.api.model.Last
import de.belvezo.messenger.api.model.Mode
import de.belvezo.messenger.api.model.Nickname
import de.belvezo.messenger.api.model.Publicly
import de.belvezo.messenger.api.model.Subscription
import de.belvezo.messenger.api.model.User
import de.belvezo.messenger.api.model.Visible
import de.belvezo.messenger.background.connection.ConnectionManager
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.service.domain.State
import de.belvezo.messenger.service.domain.StateMode
import de.belvezo.messenger.update.Version
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.DateUtil
import de.belvezo.messenger.util.JidUtil
import de.belvezo.messenger.util.Settings
import org.apache.commons.lang3.StringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.CountDownLatch

object ChatManager : DefaultChatManager() {

    internal val TAG = javaClass.simpleName

    /**
     * All service and repository references are read once, when the object is first touched, so
     * ServiceManager must already be set up by then.
     */
    private val userService = ServiceManager.getInstance().userService

    private val contactService = ServiceManager.getInstance().contactService

    private val configService = ServiceManager.getInstance().configService

    internal val accountRepository = ServiceManager.getInstance().accountRepository

    private val messageRepository = ServiceManager.getInstance().messageRepository

    private val chatRepository = ServiceManager.getInstance().chatRepository

    private val contactRepository = ServiceManager.getInstance().contactRepository

    internal val metadataRepository = ServiceManager.getInstance().metadataRepository

    /**
     * Cache of the last known presence per JID. updateState and changeStates write to it, and
     * getMode, getState and findOrCreateChat read from it. It lives only in memory, so it starts
     * empty in every process.
     */
    private val states = HashMap<String, State>()

    /**
     * Throws IOException from the synchronous execute() when the request cannot be sent. An
     * unsuccessful HTTP status returns false instead.
     */
    @Throws(IOException::class)
    fun register(context: Context, phoneNumber: String, name: String, state: String, publicly: Boolean): Boolean {
        val device = createDevice(context)
        val response = userService.register(User(phoneNumber, null, name, null, publicly, false, device)).execute()
        if (response.isSuccessful) {
            val jid = JidUtil.createJid(phoneNumber)
            val user = response.body()
            val nickname = user?.nickname
            // An account that is already stored only gets its nickname and visibility updated.
            // Otherwise a new local account is created from the JID, the server-assigned nickname,
            // the phone number and the publicly flag.
            if (accountRepository.isRegistered()) {
                accountRepository.setNickname(nickname)
                if (!accountRepository.setNickname(nickname) || !accountRepository.setPublicly(publicly)) {
                    return false
                }
            } else {
                if (!accountRepository.register(jid, nickname, phoneNumber, publicly)) {
                    return false
                }
            }
            // The account is marked verified only after the local save succeeded. The chosen state
            // text and profile name are then stored under the account's own JID, and sendState
            // later reads that state text.
            accountRepository.setVerified(true)
            metadataRepository.setState(jid, state)
            metadataRepository.setProfileName(jid, name)
            return true
        }
        return false
    }

    fun login(context: Context) {
        // The !! throws if no phone number is stored, so login only works after register.
        val phoneNumber: String = accountRepository.getPhoneNumber()!!
        val device = createDevice(context)
        userService.login(phoneNumber, device).enqueue(LoginCallback())
    }

    /**
     * appVersion stays unset when Environment.getVersion returns null. When a pair is returned,
     * both of its parts must be non-null or the !! throws.
     */
    private fun createDevice(context: Context): Device {
        val device = Device()
        val version = Environment.getVersion(context)
        if (version != null) {
            device.appVersion = Version(version.first!!, version.second!!).getFullVersion()
        }
        device.os = configService.getOs()
        device.osVersion = Build.VERSION.RELEASE
        return device
    }

    /**
     * The steps run in a fixed order. If the server deletion fails, nothing local is touched. If a
     * directory deletion fails, the method returns false even though the database has already been
     * deleted at that point.
     */
    fun deleteAccount(context: Context): Boolean {
        // 1. Delete account
        try {
            val response = userService.delete(accountRepository.getPhoneNumber()).execute()
            if (!response.isSuccessful) {
                Timber.tag(TAG).e("Failed to delete account on server.")
                return false
            }
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to delete account on server.")
            return false
        }

        // 2. Delete database, shared preferences and delete external and internal media directories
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

        // Preferences are cleared last. apply() writes them to disk asynchronously.
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.clear()
        editor.apply()
        return true
    }

    /**
     * When offline, each JID gets its stored state text with OFFLINE mode, and completion is not
     * invoked in this branch. When connected, the JIDs are converted to names and the server is
     * asked which of them exist. That list, the completion and the context all go to
     * LoadStatesCallback.
     */
    fun loadStates(context: Context, jids: List<String>, completion: () -> Unit) {
        if (!ConnectionManager.getInstance().isConnected) {
            for (jid in jids) {
                updateState(context, jid, State(metadataRepository.getState(jid), StateMode.OFFLINE))
            }
        } else {
            val existList: List<String> = jids.map { JidUtil.createName(it) }
            val phoneNumber = accountRepository.getPhoneNumber()!!
            contactService.contactsExist(phoneNumber, existList)
                .enqueue(LoadStatesCallback(existList, completion, context))
        }
    }

    /**
     * Fetches one contact's state asynchronously. A failure is only logged, and the cached state
     * stays as it was.
     */
    internal fun loadState(context: Context, jid: String) {
        val name = JidUtil.createName(jid)
        userService.getState(name).enqueue(object : Callback<de.belvezo.messenger.api.model.State> {
            override fun onFailure(call: Call<de.belvezo.messenger.api.model.State>, t: Throwable) {
                Timber.tag(TAG).e(t, "Failed to check profile pictures.")
            }

            override fun onResponse(call: Call<de.belvezo.messenger.api.model.State>, response: Response<de.belvezo.messenger.api.model.State>) {
                if (response.isSuccessful) {
                    val state = response.body()
                    if (state != null) {
                        var name: String? = state.text
                        // Fall back to the stored state, or the default one, when the server sends no text
                        if (StringUtils.isEmpty(name)) {
                            name = metadataRepository.getState(jid)
                            if (name == null) {
                                name = context.resources.getString(R.string.default_state)
                            }
                        }
                        metadataRepository.setState(jid, name)
                        // The API mode is mapped to StateMode by constant name, so valueOf throws
                        // if StateMode has no constant with the same name.
                        updateState(context, jid, State(name, StateMode.valueOf(state.mode.name)))
                    }
                }
            }
        })
    }

    /**
     * Erases the stored state text before caching and broadcasting NO_FRIENDS.
     */
    internal fun setNoFriendsState(context: Context, jid: String) {
        metadataRepository.setState(jid, null)
        updateState(context, jid, State(StateMode.NO_FRIENDS))
    }

    /**
     * A state whose name is null leaves the stored text untouched. The state is still cached and
     * broadcast either way.
     */
    fun updateState(context: Context, jid: String, state: State) {
        states[jid] = state
        if (state.name != null) {
            metadataRepository.setState(jid, state.name)
        }
        BroadcastManager.sendUpdateState(context, jid, state)
    }

    fun hasNoFriendship(jid: String): Boolean {
        return getMode(jid) == StateMode.NO_FRIENDS
    }

    /**
     * Having no connection overrides everything and yields DISCONNECT. Groups and bots have no
     * presence and yield null. For other JIDs the result is the cached mode, or null when no state
     * has been loaded yet.
     */
    fun getMode(jid: String): StateMode? {
        return if (!ConnectionManager.getInstance().isConnected) {
            StateMode.DISCONNECT
        } else if (JidUtil.isGroup(jid) || JidUtil.isBot(jid)) {
            null
        } else {
            val state = states[jid]
            state?.mode
        }
    }

    fun getState(jid: String): State? {
        return states[jid]
    }

    fun sendOnlineState() {
        sendState(Mode.ONLINE)
    }

    fun sendOfflineState() {
        sendState(Mode.OFFLINE)
    }

    /**
     * Does nothing while no account JID is stored. The stored state text for the own JID must
     * exist, which register ensures, or the !! throws. That text is sent together with the mode.
     */
    private fun sendState(mode: Mode) {
        val jid = accountRepository.getJID()
        if (jid != null) {
            val state = metadataRepository.getState(jid)!!
            val name = JidUtil.createName(jid)
            userService.setState(name, de.belvezo.messenger.api.model.State(mode, state))
                .enqueue(SendStateCallback(state))
        }
    }

    /**
     * Runs only when the last-online setting is enabled, and always sends visible = true
     * asynchronously.
     */
    fun setLastOnlineDate(context: Context) {
        if (Settings.isLastOnline(context)) {
            val phoneNumber = accountRepository.getPhoneNumber()
            if (phoneNumber != null) {
                userService.setLastOnline(phoneNumber, Visible(true)).enqueue(SetLastOnlineDateCallback())
            }
        }
    }

    /**
     * Synchronous variant. It returns false when no phone number is stored, and an IOException
     * from execute() propagates to the caller.
     */
    fun setLastOnlineDate(visible: Boolean): Boolean {
        val phoneNumber = accountRepository.getPhoneNumber()
        if (phoneNumber != null) {
            val response = userService.setLastOnline(phoneNumber, Visible(visible)).execute()
            return response.isSuccessful
        }
        return false
    }

    /**
     * Changes the mode of every cached State in place. The map itself is not structurally
     * modified, so iterating over it while doing this is allowed. Each state text is stored again
     * and a broadcast goes out for every entry.
     */
    fun changeStates(context: Context, mode: StateMode) {
        for ((key, value) in states) {
            states[key]?.mode = mode
            value.name?.let { metadataRepository.setState(key, it) }
            BroadcastManager.sendUpdateState(context, key, value)
        }
    }

    /**
     * The profile name is stored under the account's own JID only after the server accepted it.
     */
    fun setName(name: String): Boolean {
        val phoneNumber = accountRepository.getPhoneNumber()!!
        val response = userService.setName(phoneNumber, name).execute()
        if (response.isSuccessful) {
            val jid = JidUtil.createJid(phoneNumber)
            metadataRepository.setProfileName(jid, name)
            return true
        }
        return false
    }

    /**
     * The nickname is stored locally and broadcast only after the server accepted it.
     */
    fun setNickname(context: Context, nickname: String): Boolean {
        val phoneNumber = accountRepository.getPhoneNumber()!!
        val response = userService.setNickname(phoneNumber, Nickname(nickname)).execute()
        if (response.isSuccessful) {
            accountRepository.setNickname(nickname)
            BroadcastManager.sendUpdateProfileNickname(context, JidUtil.createJid(phoneNumber), nickname)
            return true
        }
        return false
    }

    fun setPublicly(context: Context, publicly: Boolean): Boolean {
        val phoneNumber = accountRepository.getPhoneNumber()!!
        val response = userService.setPublicly(phoneNumber, Publicly(publicly)).execute()
        if (response.isSuccessful) {
            accountRepository.setPublicly(publicly)
            BroadcastManager.sendUpdateProfilePublicly(context, JidUtil.createJid(phoneNumber), publicly)
            return true
        }
        return false
    }

    /**
     * Without a stored phone number, completion receives false immediately. Otherwise it receives
     * the result through SetSubscriptionCallback.
     */
    fun setSubscription(context: Context, subscription: Boolean, completion: ((success: Boolean) -> Unit)? = null) {
        val phoneNumber = accountRepository.getPhoneNumber()
        if (phoneNumber != null) {
            userService.setSubscription(phoneNumber, Subscription(subscription)).enqueue(SetSubscriptionCallback(subscription, completion, context))
        } else {
            completion?.invoke(false)
        }
    }

    /**
     * Returns null when a chat for the JID already exists. Otherwise it saves a CHAT, broadcasts
     * it and starts the profile picture check.
     */
    fun saveIfNotExist(context: Context, jid: String, name: String, publicly: Boolean): Chat? {
        if (!chatRepository.exist(jid)) {
            val chat = chatRepository.save(jid, name, null, publicly, de.belvezo.messenger.service.domain.Type.CHAT)
            BroadcastManager.sendAddChat(context, chat)
            ProfilePictureManager.checkAndDownloadOrDelete(context, jid)
            return chat
        }

        return null
    }

    fun createChat(contact: Contact, publicly: Boolean = false): Chat {
        return createChat(contact, de.belvezo.messenger.service.domain.Type.CHAT, publicly)
    }

    /**
     * Builds an in-memory Chat from the contact and does not save it. The unread count and last
     * message are looked up per JID and type, so the same JID as a group and as a chat gives
     * different values.
     */
    fun createChat(contact: Contact, type: de.belvezo.messenger.service.domain.Type, publicly: Boolean = false): Chat {
        val chat = Chat()
        chat.jid = contact.jid
        chat.name = contact.name
        chat.profilePicture = contact.profilePicture
        chat.type = type
        chat.numberOfUnreadMessages = messageRepository.getNumberOfUnreadMessages(contact.jid, type)
        chat.lastMessage = messageRepository.getLastMessage(contact.jid, type)
        chat.state = contact.state
        chat.setPublicly(publicly)
        return chat
    }

    /**
     * Returns the stored chat if there is one. Otherwise it builds a transient chat that is not
     * saved. For example, an uncached contact while connected gets mode null from getMode and so
     * falls back to INEXISTENT.
     */
    fun findOrCreateChat(jid: String): Chat? {
        val chat = chatRepository.get(jid)
        if (chat != null) {
            return chat
        }
        val fileSystemService = ServiceManager.getInstance().fileSystemService
        // The name falls back from the contact's name to JidUtil.createName and finally to an
        // empty string.
        var name = contactRepository.getName(jid)
        if (name == null) {
            name = JidUtil.createName(jid)
            if (name == null) {
                name = ""
            }
        }
        val profilePicture = fileSystemService.getProfilePictureByJid(jid)
        var state: State? = states[jid]
        if (state == null) {
            state = State(metadataRepository.getState(jid), getMode(jid)
                ?: StateMode.INEXISTENT
            )
        }
        return Chat().apply {
            this.jid = jid
            this.name = name
            this.type = de.belvezo.messenger.service.domain.Type.CHAT
            this.profilePicture = profilePicture
            this.state = state
            this.setPublicly(false)
            this.setSubscription(false)
        }
    }

    /**
     * Returns null unless the setting is enabled, the JID is a stored contact and the mode is not
     * DISCONNECT or NO_FRIENDS. ONLINE returns the localized "online" text without any network
     * call.
     */
    fun lastOnline(context: Context, translationKey: Int?, jid: String): String? {
        val mode = getMode(jid)
        if ((mode == null || !mode.contains(StateMode.DISCONNECT, StateMode.NO_FRIENDS))
            && Settings.isLastOnline(context)
        ) {
            if (contactRepository.exist(jid)) {
                if (mode == StateMode.ONLINE) {
                    return context.getString(R.string.online)
                } else {
                    val name = JidUtil.createName(jid)!!
                    var last: Last? = null

                    // Blocks until the server has answered
                    val latch = CountDownLatch(1)
                    userService.getLastOnline(name).enqueue(object : Callback<Last> {
                        override fun onResponse(call: Call<Last>, response: Response<Last>) {
                            if (response.isSuccessful) {
                                last = response.body()
                            }
                            latch.countDown()
                        }

                        override fun onFailure(call: Call<Last>, t: Throwable) {
                            Timber.tag(TAG).e(t, "Failed to get last online timestamp")
                            latch.countDown()
                        }
                    })
                    latch.await()
                    val timestamp = last?.timestamp
                    if (timestamp != null) {
                        // Any non-null translationKey selects the R.string.last_online_date
                        // template. The key's value itself is not read.
                        if (translationKey != null) {
                            return String.format(context.getString(R.string.last_online_date),
                                DateUtil.prettyFormat(context, timestamp)
                            )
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
     * Messages are deleted before the chat row. The profile picture is kept when the JID is still
     * a contact, because the contact keeps using it.
     */
    fun delete(context: Context, jid: String, deleteMedia: Boolean) {
        // 1. Delete messages
        MessageManager.deleteMessages(jid, de.belvezo.messenger.service.domain.Type.CHAT, deleteMedia)

        // 2. Delete chat
        chatRepository.delete(jid)

        // 3. Delete local profile picture
        if (!contactRepository.exist(jid)) {
            ProfilePictureManager.deleteLocal(context, jid)
        }

        BroadcastManager.sendRemoveChat(context, jid)
    }

    /**
     * Delegates to the shared clear logic with the type fixed to CHAT.
     */
    fun clear(context: Context, jid: String, deleteMedia: Boolean) {
        super.clear(context, jid, de.belvezo.messenger.service.domain.Type.CHAT, deleteMedia)
    }
}
