/*
 * Shows or hides the supporter chip of a contact info screen when a broadcast reports a new
 * subscription flag for that screen's jid.
 */
package de.belvezo.messenger.chat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View

import com.google.android.material.chip.Chip

import de.belvezo.messenger.chat.ContactInfoFragment

class SubscriptionUpdateReceiver(
    private val fragment: ContactInfoFragment,
    private val supporterChip: Chip
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.extras?.let { bundle ->
            bundle.getString("jid")?.let { jid ->
                if (fragment.jid == jid) {
                    val subscription = bundle.getBoolean("subscription")
                    val chat = fragment.chat

                    // Without a loaded chat, neither the flag nor the chip changes.
                    if (chat != null) {
                        chat.isSubscription = subscription
                        supporterChip.visibility = if (subscription) View.VISIBLE else View.GONE
                    }
                }
            }
        }
    }

}
