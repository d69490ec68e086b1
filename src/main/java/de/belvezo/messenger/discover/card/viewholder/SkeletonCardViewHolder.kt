/*
 * Holds the placeholder image and text views of a loading card and starts the inherited skeleton
 * animation on them each time it is bound.
 */
package de.belvezo.messenger.discover.card.viewholder

import android.view.View

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.viewholder.BaseSkeletonViewHolder

class SkeletonCardViewHolder(itemView: View) : BaseSkeletonViewHolder(itemView) {

    val imageSkeletonView: View = itemView.findViewById(R.id.skeleton_image)
    val textSkeletonView: View = itemView.findViewById(R.id.skeleton_text)

    fun bind() {
        animateSkeletonViews(imageSkeletonView, textSkeletonView)
    }
}
