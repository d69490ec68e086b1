/*
 * Hands three channel IDs to the channel-deleting base class under Version._0_99_6. The base class
 * handles both checking and deleting.
 */
package de.belvezo.messenger.update

import android.content.Context

class DeleteNotificationChannelUpdate(context: Context) : AbstractDeleteNotificationChannelUpdate(context) {

    override val channelsToDelete: List<String>
        get() = listOf(MESSAGE_CHANNEL_ID, GROUP_CHANNEL_ID, SERVICE_CHANNEL_ID)

    override fun getVersion(): Version {
        return Version._0_99_6()
    }

    companion object {
        /**
         * These IDs lack the push.notification segment that DeleteNotificationChannel2Update uses,
         * so the two updates target different channels.
         */
        const val MESSAGE_CHANNEL_ID = "de.belvezo.messenger.message"
        const val GROUP_CHANNEL_ID = "de.belvezo.messenger.group"
        const val SERVICE_CHANNEL_ID = "de.belvezo.messenger.service"
    }
}
