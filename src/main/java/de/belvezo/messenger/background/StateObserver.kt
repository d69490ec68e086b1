/*
 * Sends the user's online or offline state through ChatManager when the app reaches the foreground
 * or the background. In the foreground, while a connection exists, a coroutine re-sends the online
 * state once per configured interval. Going to the background, or any transition while
 * disconnected, cancels that coroutine. The job reference is the only mutable state. Starting
 * always cancels the previous job first, so a repeated foreground event does not leave two polling
 * loops running.
 */
package de.belvezo.messenger.background

import android.content.Context
import de.belvezo.messenger.background.connection.ConnectionManager
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.Foreground
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import timber.log.Timber
import kotlin.coroutines.coroutineContext

class StateObserver(private val context: Context): Foreground.Listener {

    internal val TAG = "StateObserver"

    private val configService = ServiceManager.getInstance().configService

    private var onlineStatePollingJob: Job? = null

    override fun onBecameForeground() {
        sendState(true)
    }

    override fun onBecameBackground() {
        sendState(false)
    }

    private fun sendState(isOnline: Boolean) {
        if (ConnectionManager.getInstance().isConnected()) {
            // The last online date is recorded on both transitions, but only while connected.
            ChatManager.setLastOnlineDate(this.context)
            if (isOnline) {
                ChatManager.sendOnlineState()
                startOnlineStatePolling()
            }
            else {
                ChatManager.sendOfflineState()
                stopOnlineStatePolling()
            }
        }
        else {
            // When disconnected, nothing is sent. Polling only starts again on a later foreground
            // event that finds a connection.
            stopOnlineStatePolling()
        }
    }

    private fun startOnlineStatePolling() {
        stopOnlineStatePolling()

        val interval = configService.onlineStatePollingInterval

        Timber.tag(TAG).i("Start online state polling with interval: %d ms", interval)

        // The immediate online state is sent by sendState. With an interval of 30000 ms, the first
        // poll sends again 30 s later, then every 30 s.
        onlineStatePollingJob = CoroutineManager.launchSuspend {
            // The loop ends once the connection drops. Checking again after the delay keeps a
            // cancel or disconnect during the wait from producing one last send.
            while (coroutineContext.isActive && ConnectionManager.getInstance().isConnected()) {
                delay(interval)
                if (coroutineContext.isActive && ConnectionManager.getInstance().isConnected()) {
                    Timber.tag(TAG).d("Polling: sending online state")
                    ChatManager.sendOnlineState()
                }
            }
        }
    }

    /**
     * Does nothing when no job exists. Clearing the field lets the next start see an idle state.
     */
    fun stopOnlineStatePolling() {
        if (this.onlineStatePollingJob != null) {
            Timber.tag(TAG).i("Stop online state polling")
            this.onlineStatePollingJob?.cancel()
            this.onlineStatePollingJob = null
        }
    }
}
