/*
 * Feeds a RecyclerView from a mutable list of Card entries and gives each sealed subtype its own
 * layout and view holder. getItemViewType turns the card at a position into an integer code,
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts the card back
 * to its subtype and passes it to the holder. Because items is a public mutable list, callers that
 * change it have to notify the adapter themselves.
 */
package de.belvezo.messenger.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.belvezo.messenger.R
import de.belvezo.messenger.discover.viewholder.AdViewHolder
import de.belvezo.messenger.discover.viewholder.DiscoverViewHolder
import de.belvezo.messenger.discover.viewholder.SkeletonViewHolder

class DiscoverCardAdapter(

    var context: Context,

    var items: MutableList<Card>

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes only need to differ from one another, because they just link getItemViewType to
     * onCreateViewHolder.
     */
    companion object {
        private const val DISCOVER_TYPE = 0
        private const val SKELETON_TYPE = 1
        private const val AD_TYPE = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            DISCOVER_TYPE -> DiscoverViewHolder(
                context,
                layoutInflater.inflate(R.layout.card_discover, parent, false)
            )
            SKELETON_TYPE -> SkeletonViewHolder(
                layoutInflater.inflate(R.layout.card_skeleton, parent, false)
            )
            AD_TYPE -> AdViewHolder(
                layoutInflater.inflate(R.layout.card_ad, parent, false)
            )
            else -> throw IllegalArgumentException("Invalid view type $viewType.")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DiscoverViewHolder -> {
                // The cast holds because RecyclerView only binds a holder to a position whose view
                // type produced that holder class. If the list changes without notifying the
                // adapter, the card at this position may no longer match.
                val discoverCard = items[position] as Card.Discover
                holder.bind(discoverCard)
            }
            is SkeletonViewHolder -> {
                val skeletonCard = items[position] as Card.Skeleton
                holder.bind(skeletonCard)
            }
            is AdViewHolder -> {
                val adCard = items[position] as Card.Ad
                holder.bind(adCard)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed class, so a new Card subtype will not compile
        // here until it gets a code.
        return when (items[position]) {
            is Card.Discover -> DISCOVER_TYPE
            is Card.Skeleton -> SKELETON_TYPE
            is Card.Ad -> AD_TYPE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
