/*
 * Binds an Item.Discover into a list row: name, optional description, participant count, picture
 * shape and badges, plus a click listener. Picture loading, badge logic and click handling come
 * from AbstractDiscoverViewHolder, and this class hands it its own views.
 */
package de.belvezo.messenger.discover.list.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.vanniktech.emoji.EmojiTextView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.discover.viewholder.AbstractDiscoverViewHolder
import de.belvezo.messenger.service.domain.Type

import java.util.ArrayList

class DiscoverListViewHolder(context: Context, itemView: View) :
    AbstractDiscoverViewHolder(context, itemView) {
    val imageView: ShapeableImageView = itemView.findViewById(R.id.profile_image)
    val nameTextView: EmojiTextView = itemView.findViewById(R.id.name_text_view)
    val descriptionTextView: EmojiTextView = itemView.findViewById(R.id.description_text_view)
    val participantCountTextView: TextView = itemView.findViewById(R.id.participant_count_text_view)
    val youBadgeLayout: View = itemView.findViewById(R.id.you_badge_layout)
    val heartBadgeLayout: ImageView = itemView.findViewById(R.id.heart_badge_layout)

    fun bind(discover: Item.Discover) {
        nameTextView.text = discover.name

        // Both branches set visibility, so a recycled row whose description was hidden becomes
        // visible again when the next item has one.
        if (discover.description.isNullOrEmpty()) {
            descriptionTextView.visibility = View.GONE
        } else {
            descriptionTextView.text = discover.description
            descriptionTextView.visibility = View.VISIBLE
        }

        // The count is shown only when data holds a non-empty ArrayList under "participants".
        // PublicGroupLoader adds that list only for groups with no local chat. Bots, and groups
        // already in chats, arrive with null data and show no count.
        val participants = discover.data?.get("participants") as? ArrayList<*>
        if (participants.isNullOrEmpty()) {
            participantCountTextView.visibility = View.GONE
        } else {
            val numberOfParticipants = participants.size
            // The singular or plural string is chosen by count. For example, 1 uses
            // number_of_participant with argument 1, and 3 uses number_of_participants with
            // argument 3.
            participantCountTextView.text = context.getString(
                if (numberOfParticipants == 1) R.string.number_of_participant
                else R.string.number_of_participants,
                numberOfParticipants
            )
            participantCountTextView.visibility = View.VISIBLE
        }

        // Use helper function from base class
        loadProfilePicture(discover, imageView)

        // Set shape appearance based on type
        imageView.shapeAppearanceModel = ShapeAppearanceModel.builder(
            context,
            0,
            if (discover.type == Type.CHAT) R.style.CircleImageView else R.style.RoundedImageView
        ).build()

        // Use helper functions from base class
        showYouBadgeIfNeeded(discover, youBadgeLayout)
        // The badge helpers receive this row's badge views and decide their visibility from the
        // item.
        showHeartBadgeIfNeeded(discover, heartBadgeLayout)

        // Set click listener using helper function
        itemView.setOnClickListener {
            // The raw data map, or null, is passed on so the click handler sees the same
            // participant list that drove the count.
            handleDiscoverItemClick(discover, discover.data)
        }
    }
}
