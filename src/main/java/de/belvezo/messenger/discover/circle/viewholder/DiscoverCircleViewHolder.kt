/*
 * Binds one discover entry to a circle-shaped item view. The four child views are looked up once,
 * when the holder is built. Each bind then sets the name, loads the picture and toggles the two
 * badges through helpers inherited from AbstractDiscoverViewHolder.
 */
package de.belvezo.messenger.discover.circle.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.vanniktech.emoji.EmojiTextView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.discover.viewholder.AbstractDiscoverViewHolder

class DiscoverCircleViewHolder(
    context: Context,
    itemView: View
) : AbstractDiscoverViewHolder(context, itemView) {

    val imageView: ImageView = itemView.findViewById(R.id.circle_image_view)
    val nameTextView: EmojiTextView = itemView.findViewById(R.id.circle_name_text_view)
    val youBadgeLayout: View = itemView.findViewById(R.id.you_badge_layout)
    val heartBadgeLayout: ImageView = itemView.findViewById(R.id.heart_badge_layout)

    fun bind(discover: Item.Discover) {
        nameTextView.text = discover.name

        loadProfilePicture(
            discover = discover,
            imageView = imageView
        )

        showYouBadgeIfNeeded(
            discover = discover,
            youBadgeLayout = youBadgeLayout
        )

        showHeartBadgeIfNeeded(
            discover = discover,
            heartBadgeLayout = heartBadgeLayout
        )

        // The listener is set again on every bind, so a recycled view reports clicks for the entry
        // it currently shows and not for an earlier one.
        itemView.setOnClickListener { handleDiscoverItemClick(discover, discover.data) }
    }
}
