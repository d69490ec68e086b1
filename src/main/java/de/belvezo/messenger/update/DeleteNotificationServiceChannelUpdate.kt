/*
 * Deletes one service notification channel through the shared base class and overrides only the
 * version and the description.
 */
package de.belvezo.messenger.update

import android.content.Context

import de.belvezo.messenger.R

class DeleteNotificationServiceChannelUpdate(context: Context) : AbstractDeleteNotificationChannelUpdate(context) {

    override val channelsToDelete: List<String>
        get() = listOf(SERVICE_CHANNEL_ID)

    override fun getVersion(): Version {
        return Version._1_2_0()
    }

    override fun getDescription(): Int {
        return R.string.delete_notification_service_channel
    }

    companion object {
        /**
         * This ID has an extra channel segment compared with the service IDs of the other
         * channel-deleting updates, so those updates leave it alone.
         */
        const val SERVICE_CHANNEL_ID = "de.belvezo.messenger.push.notification.channel.service"
    }
}
