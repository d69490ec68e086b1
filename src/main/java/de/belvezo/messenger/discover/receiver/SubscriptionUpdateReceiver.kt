/*
 * Reacts to profile subscription broadcasts by reloading the fragment's groups and bots, then
 * refreshing the support banner from the current subscription state.
 */
package de.belvezo.messenger.discover.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.discover.DiscoverViewFragment
import de.belvezo.messenger.service.ServiceManager

class SubscriptionUpdateReceiver(var discoverViewFragment: DiscoverViewFragment) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.action == "de.belvezo.messenger.chat.profilesubscription") {
            discoverViewFragment.loadGroups()
            discoverViewFragment.loadBots()

            val accountRepository = ServiceManager.getInstance().accountRepository
            val purchaseService = ServiceManager.getInstance().purchaseService
            // Either source is enough; isSubscribed's value is compared with true, so a null value
            // that is not yet known counts as unsubscribed.
            val hasSubscription =
                accountRepository.hasSubscription() ||
                        purchaseService.isSubscribed.value == true
            discoverViewFragment.updateSupportBannerVisibility(hasSubscription)
        }
    }
}
