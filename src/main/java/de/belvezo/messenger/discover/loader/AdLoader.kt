/*
 * Turns the Item.Skeleton placeholders already in a list into native ads. replaceSkeletonsWithAds
 * requests one ad per skeleton from adService. Each time its callback runs, it fills the next
 * skeleton in list order with the ad, or removes that skeleton when the ad is null.
 */
package de.belvezo.messenger.discover.loader

import com.google.android.gms.ads.nativead.NativeAd

import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.list.ListAdapter

class AdLoader {
    private val adService = ServiceManager.getInstance().adService

    fun replaceSkeletonsWithAds(
        items: List<Item>,
        adapter: ListAdapter<*, Item>,
        adUnitId: String
    ) {
        // Guard: No skeletons? No ads needed.
        val skeletons = items.filterIsInstance<Item.Skeleton>()
        if (skeletons.isEmpty()) return

        // The callback captures currentIndex and advances it on every call. Once every skeleton
        // has been used, further calls do nothing.
        var currentIndex = 0
        adService.loadNativeAds(adUnitId, skeletons.size) { ad ->
            // Guard: Have all skeletons been handled?
            if (currentIndex >= skeletons.size) return@loadNativeAds
            val skeleton = skeletons[currentIndex++]

            if (ad != null) {
                replaceSkeletonWithAd(adapter, skeleton, ad)
            } else {
                adapter.removeItem(skeleton)
            }
        }
    }

    private fun replaceSkeletonWithAd(
        adapter: ListAdapter<*, Item>,
        skeleton: Item.Skeleton,
        ad: NativeAd
    ) {
        // A position of -1 means the skeleton has already left the adapter, so the ad is dropped.
        // Otherwise the position is read before removal, so the ad takes the skeleton's place.
        adapter.getItemPosition(skeleton).takeIf { it != -1 }?.let { position ->
            adapter.removeItem(skeleton)
            adapter.addItem(position, Item.Ad(ad))
        }
    }
}
