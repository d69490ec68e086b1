/*
 * Gives skeleton placeholder holders a helper that runs the blink animation on their views.
 */
package de.belvezo.messenger.discover.viewholder

import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import de.belvezo.messenger.R

/**
 * Base class for skeleton placeholder view holders.
 */
abstract class BaseSkeletonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected fun animateSkeletonViews(vararg views: View) {
        // One Animation instance per call is shared by all passed views, so they blink in step.
        val animation = AnimationUtils.loadAnimation(itemView.context, R.anim.alpha_blink)
        views.forEach { it.startAnimation(animation) }
    }
}
