/*
 * Handles loss of registration. It marks the account unverified, posts a notification whose
 * content intent and action both lead to the welcome screen, and sends a local unregister
 * broadcast.
 */
package de.belvezo.messenger.push.notification

import android.content.Context
import de.belvezo.messenger.R
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.BroadcastManager

internal object NotificationUnregisterSender {
    /**
     * The notification always uses this fixed id rather than one per event.
     */
    const val NOTIFICATION_ID = "unregister"

    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository

    fun send(context: Context) {
        // The verified flag is cleared first, before the user is notified and before the broadcast
        // goes out.
        accountRepository.setVerified(false)

        sendNotification(context)
        BroadcastManager.sendUnregister(context)
    }

    private fun sendNotification(context: Context) {
        val notification = Notification()
        notification.id = NOTIFICATION_ID
        notification.title = context.getString(R.string.unregister_title)
        notification.text = context.getString(R.string.unregister_body)
        notification.timestamp = System.currentTimeMillis()
        // The action and the content intent get different numbers, 0 and 1, which are passed on to
        // the pending-intent builders.
        notification.actions.add(NotificationActionCreator.createWelcomeAction(context, 0))
        notification.intent = ActivityManager.createWelcomePendingIntent(context, 1)

        NotificationSender.newInstance(context).sendNotification(notification)
    }
}
