/*
 * Placeholder row shown while discover content loads. bind shapes the image placeholder the way
 * DiscoverListViewHolder shapes real pictures: a circle for CHAT and rounded for every other type.
 * It then starts the base class animation on all three placeholder views.
 */
package de.belvezo.messenger.discover.list.viewholder

import android.view.View

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel

import de.belvezo.messenger.R
import de.belvezo.messenger.discover.viewholder.BaseSkeletonViewHolder
import de.belvezo.messenger.service.domain.Type

class SkeletonListViewHolder(itemView: View) : BaseSkeletonViewHolder(itemView) {
    val imageSkeletonView: View = itemView.findViewById(R.id.skeleton_image)
    val textSkeletonView1: View = itemView.findViewById(R.id.skeleton_text_1)
    val textSkeletonView2: View = itemView.findViewById(R.id.skeleton_text_2)

    fun bind(type: Type) {
        // The shape is applied only when the layout's skeleton image is a ShapeableImageView. Any
        // other view is animated unshaped.
        if (imageSkeletonView is ShapeableImageView) {
            imageSkeletonView.shapeAppearanceModel = ShapeAppearanceModel.builder(
                itemView.context,
                0,
                if (type == Type.CHAT) R.style.CircleImageView else R.style.RoundedImageView
            ).build()
        }
        animateSkeletonViews(imageSkeletonView, textSkeletonView1, textSkeletonView2)
    }
}
