/*
 * Keeps a chat's blocked flag in line with the server. It makes a mobile number from the chat's
 * jid and asks UserService whether that number is registered. A blocked chat whose number is
 * registered gets unblocked, and its phone contact is added to the synchronized phone book if
 * contacts may be read. An unblocked chat whose number is not registered gets blocked, and its
 * contact is deleted. No connection, an unsuccessful response or an IOException ends the run
 * without changes.
 */
package de.belvezo.messenger.chat.coroutine

import android.Manifest
import android.content.Context
import de.belvezo.messenger.api.UserService
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.contact.PhoneBookSynchronizer
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.util.JidUtil
import de.belvezo.messenger.util.PermissionUtil
import de.belvezo.messenger.util.PhoneUtil
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext
import timber.log.Timber
import java.io.IOException

/**
 * Ensures that mobile number that already registered is not blocked.
 */
class ChatBlockCoroutine(private val context: Context, private val chat: Chat) : Coroutine {
    private val userService: UserService = ServiceManager.getInstance().userService

    override suspend fun run() {
        val jid = chat.jid
        val mobileNumber = JidUtil.createName(jid)
        // Without a connection the server check is skipped and the chat keeps its current blocked
        // state.
        if (!NetworkManager.isConnected()) {
            return
        }
        try {
            // execute runs the request synchronously, blocking the current thread until the
            // response or an IOException arrives.
            val isRegisteredResponse = userService.isRegistered(mobileNumber!!).execute()
            if (!isRegisteredResponse.isSuccessful)
                return

            val isRegistered = isRegisteredResponse.body()!!

            if (chat.isBlocked) {
                // Cancellation is checked before each change, so a canceled job stops before
                // touching chat state or contacts.
                if (!coroutineContext.isActive) return

                if (isRegistered) {
                    Timber.tag(TAG)
                            .i("Unblock chat, jid: %s.", jid)
                    ChatManager.block(context, jid!!, false)

                    if (!coroutineContext.isActive) return

                    // The contact is only added when READ_CONTACTS is granted; without it the chat
                    // is still unblocked.
                    if (PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
                        PhoneUtil.getMobileContact(context, mobileNumber)?.let {
                            PhoneBookSynchronizer.getInstance().addContact(context, it)
                        }
                    }
                }
            } else {
                if (!coroutineContext.isActive) return

                if (!isRegistered!!) {
                    Timber.tag(TAG)
                            .i("Block chat, jid: %s.", jid)
                    ChatManager.block(context, jid!!, true)

                    // If canceled here, the chat stays blocked but its contact is not deleted.
                    if (!coroutineContext.isActive) return

                    PhoneBookSynchronizer.getInstance().deleteContact(context, jid)
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught and logged here; other exceptions reach the caller.
            Timber.tag(TAG).i("Failed to check if user registered jid: %s.", jid)
        }
    }

    public override val id: String
        get() = super.id

    public override fun onCanceled() {
        super.onCanceled()
    }

    companion object {
        private val TAG = ChatBlockCoroutine::class.java.simpleName
    }
}
