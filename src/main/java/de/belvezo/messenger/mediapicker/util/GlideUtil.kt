/*
 * Loads a square, center-cropped image into an ImageView sized from the grid setting, using the
 * default drawable resource as the thumbnail and the error image.
 */
package de.belvezo.messenger.mediapicker.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

object GlideUtil {
    @JvmStatic
    fun load(
        context: Context,
        target: ImageView,
        image: Uri?,
        defaultImage: Int,
        gridSize: Int,
        thumbOnly: Boolean
    ) {
        // Width and height both use this size, so the image is decoded square.
        val size = GridUtil.getSize(context, gridSize)
        val requestOptions: RequestOptions = RequestOptions()
            .dontAnimate().transform(CenterCrop())
            .override(size, size)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        val thumbnailRequest: RequestBuilder<Drawable> =
            Glide.with(context).load(defaultImage).apply(requestOptions)
        // With thumbOnly the real image is never requested and only the default resource is shown.
        if (thumbOnly) {
            thumbnailRequest.into(target)
        } else {
            Glide.with(context).load(image).apply(requestOptions)
                .thumbnail(thumbnailRequest)
                .error(defaultImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target)
        }
    }
}
