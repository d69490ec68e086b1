/*
 * Shows a Discover item as a card with its name and profile picture and reacts to taps, using the
 * picture loading and click handling inherited from AbstractDiscoverViewHolder.
 */
package de.belvezo.messenger.discover.card.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.vanniktech.emoji.EmojiTextView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.discover.viewholder.AbstractDiscoverViewHolder

class DiscoverCardViewHolder(
    context: Context,
    itemView: View
) : AbstractDiscoverViewHolder(context, itemView) {

    /**
     * The !! makes construction throw if the inflated layout lacks these views.
     */
    val imageView = itemView.findViewById<ImageView>(R.id.image_view)!!
    val nameTextView = itemView.findViewById<EmojiTextView>(R.id.name_text_view)!!

    fun bind(
        discover: Item.Discover
    ) {
        nameTextView.text = discover.name

        loadProfilePicture(discover, imageView)

        // Each bind replaces the previous listener, so a recycled card acts on its current item.
        itemView.setOnClickListener {
            handleDiscoverItemClick(
                discover,
                discover.data
            )
        }
    }
}
