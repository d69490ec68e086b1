/*
 * Renders a Card.Ad inside a NativeAdView. The headline goes into the title text and any media
 * content into the media view. Both views are registered with the ad view before the ad itself is
 * attached.
 */
package de.belvezo.messenger.discover.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Card

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val nativeAdView: NativeAdView = itemView.findViewById(R.id.native_ad_view)

    private val titleTextView: TextView = nativeAdView.findViewById(R.id.title_text_view)

    private val mediaView: MediaView = nativeAdView.findViewById(R.id.media_view)

    fun bind(ad: Card.Ad) {
        // A card whose ad is null is skipped, and the views keep whatever they showed before.
        ad.nativeAd?.also {
            displayNativeAd(it)
        }
    }

    private fun displayNativeAd(nativeAd: NativeAd) {
        titleTextView.text = nativeAd.headline
        nativeAdView.headlineView = titleTextView

        nativeAd.mediaContent?.also {
            mediaView.setMediaContent(it)
        }

        nativeAdView.mediaView = mediaView

        // This call comes last, after the headline and media views have been assigned to the ad
        // view.
        nativeAdView.setNativeAd(nativeAd)
    }
}
