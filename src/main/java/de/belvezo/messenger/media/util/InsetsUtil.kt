/*
 * Keeps views clear of the system bars and, optionally, the on-screen keyboard by reacting to
 * window insets. Each method records the view's starting padding, margin or height once. It then
 * installs an insets listener that adds the current inset to those saved values, and requests an
 * insets pass so the listener runs right away. Because the saved values never change, repeated
 * passes replace the inset rather than stacking it. Each listener returns the insets unchanged, so
 * child views still receive them.
 */
package de.belvezo.messenger.media.util

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max

object InsetsUtil {

    fun applyToolbarInsets(toolbar: Toolbar?) {
        if (toolbar == null) return
        val startPadding = toolbar.paddingLeft
        val topPadding = toolbar.paddingTop
        val endPadding = toolbar.paddingRight
        val bottomPadding = toolbar.paddingBottom
        // Only a fixed height is grown. wrap_content and match_parent are negative, and missing
        // params give 0, so these leave the height alone. A 56 px toolbar with a 24 px top inset
        // becomes 80 px.
        val initialHeight = toolbar.layoutParams?.height ?: 0

        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { view, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(startPadding, topPadding + statusBarInsets.top, endPadding, bottomPadding)
            if (initialHeight > 0) {
                view.layoutParams?.let { params ->
                    params.height = initialHeight + statusBarInsets.top
                    view.requestLayout()
                }
            }
            insets
        }
        ViewCompat.requestApplyInsets(toolbar)
    }

    fun applyBottomInsetAsMargin(view: View?, includeIme: Boolean) {
        if (view == null) return
        // Returns without installing a listener when the layout parameters are absent or carry no
        // margins.
        val baseLayoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val baseBottomMargin = baseLayoutParams.bottomMargin

        ViewCompat.setOnApplyWindowInsetsListener(view) { targetView, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = if (includeIme) {
                insets.getInsets(WindowInsetsCompat.Type.ime())
            } else {
                Insets.NONE
            }
            // Uses the larger inset, not the sum: a 48 px navigation bar with a 300 px keyboard
            // gives 300.
            val resolvedBottomInset = max(systemBarsInsets.bottom, imeInsets.bottom)
            val params = targetView.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = baseBottomMargin + resolvedBottomInset
            targetView.layoutParams = params
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    fun applyBottomInsetAsPadding(view: View?, includeIme: Boolean) {
        if (view == null) return
        val startPadding = view.paddingLeft
        val topPadding = view.paddingTop
        val endPadding = view.paddingRight
        val bottomPadding = view.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(view) { targetView, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = if (includeIme) {
                insets.getInsets(WindowInsetsCompat.Type.ime())
            } else {
                Insets.NONE
            }
            val resolvedBottomInset = max(systemBarsInsets.bottom, imeInsets.bottom)
            targetView.setPadding(startPadding, topPadding, endPadding, bottomPadding + resolvedBottomInset)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
