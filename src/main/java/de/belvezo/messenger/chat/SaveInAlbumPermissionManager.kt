package de.belvezo.messenger.chat

import android.app.Activity
import android.view.View

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.PermissionUtil

/**
 * Asks for the storage permission that saving media in the album needs. Messages that waited for
 * it are saved once it is granted, and dropped from the list when it is denied. Must be created
 * before the activity is started, as registerForActivityResult requires.
 */
class SaveInAlbumPermissionManager(activity: Activity, snackbarView: View) {

    private val pendingMessages = mutableListOf<Message>()

    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        (activity as ComponentActivity).registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val granted = PermissionUtil.handleExternalStoragePermissionResult(activity, snackbarView, result, 0)
            val messages = synchronized(pendingMessages) { pendingMessages.toList().also { pendingMessages.clear() } }
            if (granted) {
                CoroutineManager.launch { messages.forEach { MessageManager.saveInAlbum(activity, it) } }
            }
        }

    fun addPendingMessage(message: Message) {
        synchronized(pendingMessages) { pendingMessages.add(message) }
    }
}
