/*
 * Supplies three push-notification channel IDs to the channel-deleting base class and ties them to
 * Version._1_1_4. The base class handles completion and deletion.
 */
package de.belvezo.messenger.update

import android.content.Context

class DeleteNotificationChannel2Update(context: Context) : AbstractDeleteNotificationChannelUpdate(context) {

    /**
     * A new list is built on each access, and the base class reads it in both isComplete and
     * execute.
     */
    override val channelsToDelete: List<String>
        get() = listOf(MESSAGE_CHANNEL_ID, GROUP_CHANNEL_ID, SERVICE_CHANNEL_ID)

    override fun getVersion(): Version {
        return Version._1_1_4()
    }

    companion object {
        const val MESSAGE_CHANNEL_ID = "de.belvezo.messenger.push.notification.message"
        const val GROUP_CHANNEL_ID = "de.belvezo.messenger.push.notification.group"
        const val SERVICE_CHANNEL_ID = "de.belvezo.messenger.push.notification.service"
    }
}
