/*
 * Builds styled text in one SpannableStringBuilder by appending plain strings and inline drawable
 * icons, and build() hands that builder back. Each icon is optionally sized to a square,
 * optionally tinted, and then placed as an ImageSpan over a single space character.
 */
package de.belvezo.messenger.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class TextBuilder(val context: Context) {
    private val textBuilder = SpannableStringBuilder()

    fun appendIcon(@DrawableRes iconId: Int, iconSize: Int?, @ColorInt color: Int? = null) {
        val icon = ContextCompat.getDrawable(context, iconId)
        appendIcon(icon, iconSize, color)
    }

    fun appendIcon(icon: Drawable?, @ColorInt color: Int? = null) {
        appendIcon(icon, null, color)
    }

    /**
     * A null drawable appends nothing. Without a size, the icon keeps its intrinsic width and
     * height.
     */
    private fun appendIcon(icon: Drawable?, iconSize: Int?, @ColorInt color: Int? = null) {
        icon?.let {
            iconSize?.let { size ->
                icon.setBounds(0, 0, size, size)
            } ?: kotlin.run {
                icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            }

            color?.let {
                // SRC_ATOP keeps the icon's alpha shape and paints the colour over it.
                icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }

            // A span needs at least one character to cover, and the drawable is drawn in place of
            // this space.
            val spanText = SpannableString(" ")
            val span = ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM)
            spanText.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            textBuilder.append(spanText)
        }
    }

    fun appendText(text: String) {
        textBuilder.append(text)
    }

    /**
     * Returns the live builder, so any later appends still change the returned text.
     */
    fun build(): SpannableStringBuilder {
        return textBuilder
    }
}
