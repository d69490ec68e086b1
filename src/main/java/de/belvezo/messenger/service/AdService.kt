/*
 * Requests native ads through the Google Mobile Ads AdLoader and hands each one to a single
 * callback. loadNativeAds splits the requested count into batches of at most five, and
 * loadBatchOfNativeAds builds a fresh AdLoader for each batch. A blank unit ID, or a failed batch,
 * invokes the callback with null once per ad that was asked for.
 */
package de.belvezo.messenger.service

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import timber.log.Timber
import kotlin.math.min

class AdService(val context: Context) {

    fun loadNativeAds(adUnitId: String, numberOfAds: Int, onNativeAdLoaded: (NativeAd?) -> Unit) {
        if (adUnitId.isBlank()) {
            Timber.tag(TAG).e("Ad Unit ID is empty or blank")
            // Invoke the callback with null for each expected ad
            for (i in 0 until numberOfAds) {
                onNativeAdLoaded(null)
            }
            return
        }

        Timber.tag(TAG).d("Loading $numberOfAds native ads with unit ID: $adUnitId")

        // Handle maximum number of ads per AdLoader (for example, 5 per AdLoader)
        val maxAdsPerLoad = 5
        var adsRemaining = numberOfAds

        // The count is split into batches, so 12 ads become batches of 5, 5 and 2; a count of zero
        // or below starts no batch and invokes no callback.
        while (adsRemaining > 0) {
            val adsToLoad = min(adsRemaining, maxAdsPerLoad)
            loadBatchOfNativeAds(adUnitId, adsToLoad, onNativeAdLoaded)
            adsRemaining -= adsToLoad
        }
    }

    private fun loadBatchOfNativeAds(adUnitId: String, numberOfAds: Int, onNativeAdLoaded: (NativeAd?) -> Unit) {
        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { ad ->
                onNativeAdLoaded(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Timber.tag(TAG).e("Ad failed to load: ${adError.message}")
                    // Call the callback with null for each failed ad
                    for (i in 0 until numberOfAds) {
                        onNativeAdLoaded(null)
                    }
                }
            })
            .build()

        // Each batch is one request for up to numberOfAds ads, and forNativeAd fires once for
        // every ad that arrives.
        adLoader.loadAds(AdRequest.Builder().build(), numberOfAds)
    }

    companion object {
        private const val TAG = "AdService"
    }
}
