package de.belvezo.messenger.push.notification

import android.content.Context
import de.belvezo.messenger.contact.PhoneBookSynchronizer
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.coroutine.MetadataCoroutine
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.ContactRepository
import de.belvezo.messenger.util.JidUtil
import timber.log.Timber

/**
 * Handles contact change actions from incoming push notifications.
 * Dispatches the actions (accept, decline, delete) to appropriate handlers.
 */
object NotificationContactChangeUpdater {

    private const val TAG = "NotificationContactChangeUpdater"

    private val contactRepository: ContactRepository = ServiceManager.getInstance().contactRepository

    enum class ContactChangeAction {
        ACCEPT,
        DECLINE,
        DELETE;

        companion object {
            fun fromString(value: String): ContactChangeAction? {
                return try {
                    ContactChangeAction.valueOf(value)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }

    /**
     * Process a contact change notification.
     * @param context Application context
     * @param fromJid The jid of the user who initiated the action
     * @param toJid The jid of the contact being affected
     * @param action The action type
     */
    fun update(context: Context, fromJid: String, toJid: String, action: String) {
        Timber.tag(TAG).d("Process contact change: from=$fromJid, to=$toJid, action=$action")

        val bareJid = JidUtil.createBareJid(fromJid)

        when (ContactChangeAction.fromString(action)) {
            ContactChangeAction.ACCEPT -> {
                // Contact accepted - refresh metadata
                executeMetadataCoroutine(context, bareJid)
            }
            ContactChangeAction.DECLINE -> {
                // Contact declined - refresh metadata
                executeMetadataCoroutine(context, bareJid)
            }
            ContactChangeAction.DELETE -> {
                // Contact deleted the account - remove from contacts and block chat
                handleDelete(context, bareJid)
            }
            null -> {
                Timber.tag("NotificationContactChangeUpdater")
                    .w("Unknown contact change action: $action")
            }
        }
    }

    private fun executeMetadataCoroutine(context: Context, jid: String) {
        val coroutine = MetadataCoroutine(context, listOf(jid))
        CoroutineManager.launch(coroutine)
    }

    private fun handleDelete(context: Context, jid: String) {
        Timber.tag("NotificationContactChangeUpdater")
            .i("Account from contact %s was deleted.", jid)

        if (contactRepository.exist(jid)) {
            PhoneBookSynchronizer.getInstance().deleteContact(context, jid)

            Timber.tag("NotificationContactChangeUpdater").i("Block chat, jid: %s.", jid)
            ChatManager.block(context, jid, true)
        }
    }
}
