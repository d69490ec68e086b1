/*
 * Base RecyclerView adapter that owns a mutable item list and appends to it with a range-specific
 * change notification.
 */
package de.belvezo.messenger.mediapicker.adapter

import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable

abstract class ListAdapter<T : Serializable, VH : RecyclerView.ViewHolder?> : RecyclerView.Adapter<VH>() {
    var items: MutableList<T> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(items: List<T>) {
        // The old size is taken before addAll, so with 10 items and 5 added, the range notified is
        // (10, 5); an empty list notifies a zero-length range.
        val count = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(count, items.size)
    }
}
