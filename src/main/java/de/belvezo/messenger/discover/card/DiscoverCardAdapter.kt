/*
 * Maps each Item in the list to one of three card layouts for a RecyclerView. getItemViewType
 * turns the item's kind into a view type code. onCreateViewHolder inflates the layout and holder
 * for that code. onBindViewHolder checks the holder's class and hands it the item at the same
 * position, so all three methods must agree on the code for each kind.
 */
package de.belvezo.messenger.discover.card

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.discover.card.viewholder.AdCardViewHolder
import de.belvezo.messenger.discover.card.viewholder.DiscoverCardViewHolder
import de.belvezo.messenger.discover.card.viewholder.SkeletonCardViewHolder
import de.belvezo.messenger.util.list.ListAdapter

class DiscoverCardAdapter(
        context: Context,
        items: MutableList<Item>
) : ListAdapter<RecyclerView.ViewHolder, Item>(
        context,
        items
) {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; each value must stay
     * distinct, or one kind's layout would be built for another kind's item.
     */
    companion object {
        private const val DISCOVER_TYPE = 0
        private const val SKELETON_TYPE = 1
        private const val AD_TYPE = 2
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Inflating with attachToRoot false lets the RecyclerView add the view itself; any code
        // other than 0, 1 or 2 throws IllegalArgumentException.
        return when (viewType) {
            DISCOVER_TYPE -> {
                val view = inflater.inflate(R.layout.card_discover, parent, false)

                DiscoverCardViewHolder(context, view)
            }
            SKELETON_TYPE -> {
                val view = inflater.inflate(R.layout.card_skeleton, parent, false)

                SkeletonCardViewHolder(view)
            }
            AD_TYPE -> {
                val view = inflater.inflate(R.layout.card_ad, parent, false)

                AdCardViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type $viewType.")
        }
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
    ) {
        // The casts hold only while the item at position is still the kind that chose this
        // holder's view type; any other kind throws ClassCastException.
        when (holder) {
            is DiscoverCardViewHolder -> {
                val discoverItem = getItem(position) as Item.Discover

                holder.bind(discoverItem)
            }
            is SkeletonCardViewHolder -> {
                holder.bind()
            }
            is AdCardViewHolder -> {
                val adItem = getItem(position) as Item.Ad

                holder.bind(adItem)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when lists Discover, Skeleton and Ad with no else, so a new Item kind will not
        // compile here until it gets a code; for [Skeleton, Discover, Ad], positions 0, 1 and 2
        // give 1, 0 and 2.
        return when (getItem(position)) {
            is Item.Discover -> DISCOVER_TYPE
            is Item.Skeleton -> SKELETON_TYPE
            is Item.Ad -> AD_TYPE
        }
    }
}
