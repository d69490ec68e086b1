/*
 * Base for updates that remove notification channels: a subclass only lists channel IDs. This
 * class counts the update as complete once the notification manager returns no channel for any
 * listed ID, and it deletes each listed channel when executed.
 */
package de.belvezo.messenger.update

import android.app.NotificationManager
import android.content.Context

import de.belvezo.messenger.R

abstract class AbstractDeleteNotificationChannelUpdate(context: Context) : AbstractUpdate(context) {
    private val notificationManager: NotificationManager

    init {
        notificationManager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    abstract val channelsToDelete: List<String>

    override fun getDescription(): Int {
        return R.string.delete_notification_channels
    }

    override fun getPermissions(): Array<String> {
        return arrayOf()
    }

    override fun isComplete(): Boolean {
        // An empty list counts as complete, because all on an empty list returns true.
        return channelsToDelete.all {
            notificationManager.getNotificationChannel(it) == null
        }
    }

    override fun execute() {
        channelsToDelete.forEach {
            notificationManager.deleteNotificationChannel(it)
        }
    }
}
