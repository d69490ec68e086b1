/*
 * Works like the card adapter but with circle layouts. It maps Discover and Skeleton items to two
 * view type codes, builds the matching holder in onCreateViewHolder, and binds it with the item at
 * the same position. Ad items are not handled, so the list given to this adapter must hold none.
 */
package de.belvezo.messenger.discover.circle

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.discover.circle.viewholder.DiscoverCircleViewHolder
import de.belvezo.messenger.discover.circle.viewholder.SkeletonCircleViewHolder
import de.belvezo.messenger.util.list.ListAdapter

class DiscoverCircleAdapter(
    context: Context,
    items: MutableList<Item>
) : ListAdapter<RecyclerView.ViewHolder, Item>(
        context,
        items
) {

    companion object {
        private const val DISCOVER_TYPE = 0
        private const val SKELETON_TYPE = 1
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Any code other than 0 or 1 throws IllegalArgumentException.
        return when (viewType) {
            DISCOVER_TYPE -> {
                val view = inflater.inflate(R.layout.circle_discover, parent, false)

                DiscoverCircleViewHolder(context, view)
            }
            SKELETON_TYPE -> {
                val view = inflater.inflate(R.layout.circle_skeleton, parent, false)

                SkeletonCircleViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type $viewType.")
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The Discover cast throws ClassCastException if the item at position is no longer a
        // Discover.
        when (holder) {
            is DiscoverCircleViewHolder -> {
                val discoverItem = getItem(position) as Item.Discover

                holder.bind(discoverItem)
            }
            is SkeletonCircleViewHolder -> {
                holder.bind()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An Ad at any position throws here, before any holder is created; for [Discover, Ad],
        // position 0 gives 0 while position 1 fails.
        return when (getItem(position)) {
            is Item.Discover -> DISCOVER_TYPE
            is Item.Skeleton -> SKELETON_TYPE
            is Item.Ad -> throw IllegalArgumentException("Ads are not supported.")
        }
    }
}
