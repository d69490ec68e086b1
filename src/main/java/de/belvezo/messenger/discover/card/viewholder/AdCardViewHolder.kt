/*
 * Fills a Google Mobile Ads NativeAdView from an ad Item. bind skips items without a NativeAd.
 * displayNativeAd writes the headline and media into their views and registers those views with
 * the NativeAdView before handing it the ad.
 */
package de.belvezo.messenger.discover.card.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Item

class AdCardViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val nativeAdView: NativeAdView = itemView.findViewById(R.id.native_ad_view)
    private val titleTextView: TextView = nativeAdView.findViewById(R.id.title_text_view)
    private val mediaView: MediaView = nativeAdView.findViewById(R.id.media_view)

    fun bind(
        ad: Item.Ad
    ) {
        // only display the ad if a native ad is present
        val nativeAd = ad.nativeAd
        // When nativeAd is null nothing is written, so the views keep whatever they last showed.
        if (nativeAd != null) {
            displayNativeAd(nativeAd)
        }
    }

    private fun displayNativeAd(nativeAd: NativeAd) {
        val nativeAdView = this.nativeAdView
        val titleTextView = this.titleTextView

        titleTextView.text = nativeAd.headline
        nativeAdView.headlineView = titleTextView

        val nativeAdView1 = this.nativeAdView
        val mediaView = this.mediaView
        val mediaContent = nativeAd.mediaContent
        // Media content is set only when the ad has some, but the MediaView is registered with the
        // ad view either way.
        if (mediaContent != null) {
            mediaView.setMediaContent(mediaContent)
        }
        nativeAdView1.mediaView = mediaView

        // setNativeAd comes after headlineView and mediaView are assigned, so the SDK knows which
        // views hold these assets when it takes the ad.
        nativeAdView.setNativeAd(nativeAd)
    }
}
