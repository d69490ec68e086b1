/*
 * Maps the three Item variants to their own layouts and view holders. getItemViewType picks a
 * constant from the item's class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder binds by holder class. Skeleton rows are bound with listType rather than with
 * their item. destroyAds releases the native ads held by Ad items.
 */
package de.belvezo.messenger.discover.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.discover.list.viewholder.AdListViewHolder
import de.belvezo.messenger.discover.list.viewholder.DiscoverListViewHolder
import de.belvezo.messenger.discover.list.viewholder.SkeletonListViewHolder
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.list.ListAdapter

class DiscoverListAdapter(
    context: Context,
    items: MutableList<Item>,
    private val listType: Type
) : ListAdapter<RecyclerView.ViewHolder, Item>(
    context,
    items
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            DISCOVER_TYPE -> {
                val view = inflater.inflate(R.layout.list_discover, parent, false)
                DiscoverListViewHolder(context, view)
            }

            SKELETON_TYPE -> {
                val view = inflater.inflate(R.layout.list_skeleton, parent, false)
                SkeletonListViewHolder(view)
            }

            AD_TYPE -> {
                val view = inflater.inflate(R.layout.list_ad, parent, false)
                AdListViewHolder(view)
            }

            else -> {
                // Reached only if a view type other than the three constants below is passed in.
                throw IllegalArgumentException("Invalid view type $viewType.")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DiscoverListViewHolder -> {
                // The cast relies on getItemViewType having reported DISCOVER_TYPE for this same
                // position.
                val discover = getItem(position) as Item.Discover
                holder.bind(discover)
            }

            is SkeletonListViewHolder -> {
                holder.bind(listType)
            }

            is AdListViewHolder -> {
                val ad = getItem(position) as Item.Ad
                holder.bind(ad)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so it compiles only while these three cases cover every
        // Item subtype, and a new subtype must be added here.
        return when (getItem(position)) {
            is Item.Discover -> DISCOVER_TYPE
            is Item.Skeleton -> SKELETON_TYPE
            is Item.Ad -> AD_TYPE
        }
    }

    fun destroyAds() {
        this.items
            .filterIsInstance<Item.Ad>()
            .forEach { ad ->
                ad.nativeAd?.destroy()
                // Clearing the field after destroy means a repeated call finds nothing to destroy
                // and the item no longer holds the ad.
                ad.nativeAd = null
            }
    }


    companion object {

        /**
         * These values also act as RecyclerView's view-type keys, so holders are reused only
         * between rows of the same kind.
         */
        private const val DISCOVER_TYPE = 0
        private const val SKELETON_TYPE = 1
        private const val AD_TYPE = 2

    }
}
