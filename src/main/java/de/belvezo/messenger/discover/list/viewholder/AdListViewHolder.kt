/*
 * Fills a native-ad row in the discover list. bind passes the ad's NativeAd, if there is one, to
 * displayNativeAd. displayNativeAd writes the headline, body and media into the row's views,
 * registers each view with the NativeAdView, and then attaches the ad itself.
 */
package de.belvezo.messenger.discover.list.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.vanniktech.emoji.EmojiTextView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Item

class AdListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val nativeAdView: NativeAdView = itemView.findViewById(R.id.native_ad_view)
    /**
     * The child views are looked up inside nativeAdView rather than itemView, so the layout must
     * nest them under it.
     */
    private val headLineTextView = nativeAdView.findViewById<EmojiTextView>(R.id.head_line_text_view)
    private val bodyTextView = nativeAdView.findViewById<EmojiTextView>(R.id.body_text_view)
    private val mediaView = nativeAdView.findViewById<MediaView>(R.id.media_view)

    fun bind(ad: Item.Ad) {
        // An Item.Ad without a NativeAd leaves every view as it was before this bind.
        ad.nativeAd?.let { displayNativeAd(it) }
    }

    private fun displayNativeAd(nativeAd: NativeAd) {
        nativeAdView.headlineView = headLineTextView.apply {
            // A missing headline falls back to the R.string.ad text.
            text = nativeAd.headline ?: itemView.context.getString(R.string.ad)
        }
        nativeAdView.bodyView = bodyTextView.apply {
            text = nativeAd.body ?: ""
            visibility = if (nativeAd.body.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        nativeAdView.mediaView = mediaView.apply {
            nativeAd.mediaContent?.let { setMediaContent(it) }
        }
        // setNativeAd runs only after the headline, body and media views have been assigned to the
        // ad view.
        nativeAdView.setNativeAd(nativeAd)
    }
}
