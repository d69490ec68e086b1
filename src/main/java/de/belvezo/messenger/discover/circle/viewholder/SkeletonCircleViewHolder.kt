/*
 * Holds the image and text placeholders of a loading circle item, and starts their animation
 * through the base class helper each time it is bound.
 */
package de.belvezo.messenger.discover.circle.viewholder

import android.view.View

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.viewholder.BaseSkeletonViewHolder

class SkeletonCircleViewHolder(
    itemView: View
) : BaseSkeletonViewHolder(itemView) {

    val imageSkeletonView: View = itemView.findViewById(R.id.skeleton_image)
    val textSkeletonView: View = itemView.findViewById(R.id.skeleton_text)

    fun bind() {
        animateSkeletonViews(imageSkeletonView, textSkeletonView)
    }
}
