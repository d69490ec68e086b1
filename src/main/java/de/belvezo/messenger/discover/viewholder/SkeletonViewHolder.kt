/*
 * Shows a loading placeholder row in a RecyclerView by running a blinking alpha animation on an
 * image block and a text block.
 */
package de.belvezo.messenger.discover.viewholder

import android.view.View
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.RecyclerView

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.Card

class SkeletonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageSkeletonView: View = itemView.findViewById(R.id.skeleton_image)
    val textSkeletonView: View = itemView.findViewById(R.id.skeleton_text)

    fun bind(skeleton: Card.Skeleton) {
        // One animation is loaded on each bind and started on both views, so they blink in step.
        val alphaBlink = AnimationUtils.loadAnimation(itemView.context, R.anim.alpha_blink)
        imageSkeletonView.startAnimation(alphaBlink)
        textSkeletonView.startAnimation(alphaBlink)
    }
}
