/*
 * Shows a one-to-one chat whose toolbar subtitle follows the partner's presence state, and whose
 * title, picture, block and public flags follow broadcast updates. A receiver registered in
 * onCreate listens for contact and chat actions and applies only the ones whose jid matches the
 * current chat. Presence updates recompute the subtitle. onChange launches the block and user
 * coroutines for the chat, and an offline subtitle launches a last-online-date coroutine; each of
 * these is kept in a field so onDestroy can cancel it. Sending a message or attachments first
 * saves the chat when the message list is still empty.
 */
package de.belvezo.messenger.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.bar.Attachment
import de.belvezo.messenger.chat.coroutine.ChatBlockCoroutine
import de.belvezo.messenger.chat.coroutine.ChatUserCoroutine
import de.belvezo.messenger.chat.coroutine.LastOnlineDateCoroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.domain.State
import de.belvezo.messenger.service.domain.StateMode
import de.belvezo.messenger.service.repository.ContactRepository
import de.belvezo.messenger.util.BroadcastManager

import java.util.HashMap

class VoiceChatActivity : AbstractChatActivity() {

    /**
     * Used to check whether a public chat's jid belongs to a known contact before any subtitle is
     * shown.
     */
    private val contactRepository: ContactRepository = ServiceManager.getInstance().contactRepository

    /**
     * These fields hold the most recently launched coroutines, so that onDestroy and
     * getSubtitleByMode can cancel them.
     */
    private var chatBlockCoroutine: ChatBlockCoroutine? = null
    private var chatUserCoroutine: ChatUserCoroutine? = null
    private var lastOnlineDateCoroutine: LastOnlineDateCoroutine? = null
    private var chatChangeReceiver: ChatChangeReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The contacts.state action carries a map of jid to State. The contact.add action carries
        // a whole Contact. Every other action carries a jid string.
        val intentFilter = IntentFilter().apply {
            addAction("de.belvezo.messenger.contact.add")
            addAction("de.belvezo.messenger.contact.buddy.nickname")
            addAction("de.belvezo.messenger.contacts.state")
            addAction("de.belvezo.messenger.chat.profilepicture")
            addAction("de.belvezo.messenger.chat.block")
            addAction("de.belvezo.messenger.chat.name.update")
            addAction("de.belvezo.messenger.chat.descriptionText.update")
            addAction("de.belvezo.messenger.chat.publicly.update")
            addAction("de.belvezo.messenger.chat.subscription.update")
        }
        chatChangeReceiver = ChatChangeReceiver()

        // Registered before super.onCreate, whose onChange launches the coroutines that broadcast
        // the updates, and unregistered in onDestroy, where the field is then cleared.
        BroadcastManager.registerReceiver(this, chatChangeReceiver!!, intentFilter)
        super.onCreate(savedInstanceState)
    }

    override fun onChange(intent: Intent) {
        super.onChange(intent)

        // Does nothing while no chat is set. Each call creates a new pair of coroutines and
        // overwrites the fields with it.
        chat?.let {
            val chatBlockCoroutine = ChatBlockCoroutine(this, it)
            val chatUserCoroutine = ChatUserCoroutine(this, listOf(it))

            this.chatBlockCoroutine = chatBlockCoroutine
            this.chatUserCoroutine = chatUserCoroutine

            CoroutineManager.launch(chatBlockCoroutine)
            CoroutineManager.launch(chatUserCoroutine)
            // Computing the subtitle may itself launch the last-online coroutine when the state is
            // OFFLINE.
            super.setToolbarSubtitle(getSubtitle())
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        CoroutineManager.cancel(chatBlockCoroutine)
        CoroutineManager.cancel(chatUserCoroutine)
        CoroutineManager.cancel(lastOnlineDateCoroutine)
        BroadcastManager.unregisterReceiver(this, chatChangeReceiver)

        chatChangeReceiver = null
    }

    override fun getSubtitle(): String? {
        // Null when there is no chat or the chat has no state. Otherwise the result comes from the
        // state's mode.
        return chat?.state?.let { state ->
            getSubtitleByMode(state.mode)
        }
    }

    private fun getSubtitleByMode(stateMode: StateMode): String? {
        // A public chat whose jid is not a stored contact gets no subtitle. This return comes
        // before the cancel below, so a running last-online coroutine is left as it is.
        if(chat?.isPublicly == true && !contactRepository.exist(chat!!.jid)) {
            return null
        }

        // Cancels the previous last-online coroutine so that a new state does not leave an old one
        // running. The field still holds the old reference until the OFFLINE branch replaces it.
        if(lastOnlineDateCoroutine != null) {
            CoroutineManager.cancel(lastOnlineDateCoroutine)
        }

        return when(stateMode) {
            StateMode.ONLINE -> resources.getString(R.string.online)

            // Returns the offline text at once. It also launches a LastOnlineDateCoroutine for
            // this activity and keeps it in the field for later cancellation.
            StateMode.OFFLINE -> {
                val subtitle = resources.getString(R.string.offline)
                val coroutine = LastOnlineDateCoroutine(this)
                lastOnlineDateCoroutine = coroutine

                CoroutineManager.launch(coroutine)
                subtitle
            }

            StateMode.DISCONNECT -> resources.getString(R.string.disconnect)
            StateMode.NO_FRIENDS -> resources.getString(R.string.no_friends)

            else -> null
        }
    }

    /**
     * The chat is saved before the base class sends, so the first message of a new conversation
     * has a stored chat behind it.
     */
    override fun sendMessage(text: String?) {
        createChatByEmptyMessages()
        super.sendMessage(text)
    }

    override fun sendAttachments(attachments: List<Attachment>) {
        createChatByEmptyMessages()
        super.sendAttachments(attachments)
    }

    /**
     * Only when the adapter has no messages does this save the chat through
     * ChatManager.saveIfNotExist, using its jid, name and public flag. A non-null result replaces
     * the current chat, and a null result keeps it. The call throws if chat, or its jid when the
     * list is empty, is null.
     */
    private fun createChatByEmptyMessages() {
        val jid = chat!!.jid

        if(messageAdapter.isEmpty()) {
            val name = chat!!.name
            val newChat = ChatManager.saveIfNotExist(this, jid!!, name, chat!!.isPublicly)

            if(newChat != null) {
                chat = newChat
            }
        }
    }

    /**
     * Declared as an inner class so it can read and change the activity's chat and toolbar
     * directly.
     */
    private inner class ChatChangeReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            val extras = intent.extras
            val action = intent.action

            // A broadcast without extras or an action is ignored, and so is one that arrives while
            // no chat is loaded.
            if(extras != null && action != null && chat != null) {
                if(action == "de.belvezo.messenger.contacts.state") {
                    (extras.getSerializable("states") as HashMap<String, State>?)?.let { states ->
                        for(jid in states.keys) {
                            // Only the entry for this chat's jid is applied. For example, with
                            // states {a: ONLINE, b: OFFLINE} and chat jid b, the chat state
                            // becomes OFFLINE, the subtitle becomes the offline text, and the
                            // last-online coroutine is launched.
                            if(chat!!.jid == jid) {
                                states[jid]?.let {
                                    chat!!.state = it
                                    setToolbarSubtitle(getSubtitleByMode(it.mode))
                                }
                            }
                        }
                    }
                } else {
                    // For contact.add the jid comes from the Contact extra, and a missing contact
                    // ends handling without changes. All other actions read the "jid" string.
                    val newContact = action == "de.belvezo.messenger.contact.add"
                    var contactJid: String? = null
                    var contact: Contact? = null

                    if(!newContact) {
                        contactJid = extras.getString("jid")
                    } else {
                        contact = extras.getSerializable("contact") as Contact?
                        contact ?: return

                        contactJid = contact.jid
                    }

                    // Updates apply only when the broadcast jid equals the chat's jid. A missing
                    // jid extra gives null, which matches only a chat whose jid is also null.
                    if(chat!!.jid == contactJid) {
                        when(action) {
                            "de.belvezo.messenger.chat.block" -> {
                                val blocked = extras.getBoolean("blocked")

                                // The flag is set before blockChat runs, so blockChat sees the new
                                // value.
                                chat!!.isBlocked = blocked
                                blockChat()

                                // Recomputes the subtitle from the chat's current state after the
                                // block change.
                                super@VoiceChatActivity.setToolbarSubtitle(getSubtitle())
                            }

                            "de.belvezo.messenger.chat.name.update" -> {
                                // If the extra is missing, the name becomes null and is passed to
                                // setChatTitle as it is.
                                chat!!.name = extras.getString("chatName")

                                setChatTitle(chat!!.name)
                                // Rebuilds the options menu so that it reflects the renamed chat.
                                invalidateOptionsMenu()
                            }

                            "de.belvezo.messenger.chat.descriptionText.update" -> {
                                chat!!.descriptionText = extras.getString("chatDescriptionText")
                            }

                            "de.belvezo.messenger.chat.publicly.update" -> {
                                val publicly = extras.getBoolean("publicly")

                                setPublicly(publicly)
                            }

                            "de.belvezo.messenger.chat.subscription.update" -> {
                                val subscription = extras.getBoolean("subscription")

                                chat!!.isSubscription = subscription
                                // Passes the existing picture back in after the subscription flag
                                // changes.
                                setProfilePicture(chat!!.profilePicture)
                            }

                            "de.belvezo.messenger.chat.profilepicture" -> {
                                // The cast yields null when the extra is absent, and that null is
                                // handed to setProfilePicture.
                                val profilePicture = extras.getSerializable("profilePicture") as ProfilePicture?

                                setProfilePicture(profilePicture)
                            }

                            "de.belvezo.messenger.contact.add" -> {
                                // The subtitle follows the added contact's state. If the contact
                                // has no state, the subtitle is left unchanged.
                                val state = contact?.state

                                state?.let {
                                    setToolbarSubtitle(getSubtitleByMode(it.mode))
                                }
                            }

                            "de.belvezo.messenger.contact.buddy.nickname" -> {
                                // Only the toolbar title changes; chat.name keeps its value.
                                setChatTitle(extras.getString("nickname"))
                            }
                        }
                    }
                }
            }
        }
    }
}
