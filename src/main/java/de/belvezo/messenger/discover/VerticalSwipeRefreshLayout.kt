/*
 * A SwipeRefreshLayout that stops claiming a touch gesture once it is mostly horizontal.
 * ACTION_DOWN stores the start point. Each move then measures the distance from it against the
 * system touch slop.
 */
package de.belvezo.messenger.discover

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class VerticalSwipeRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {
    private var startY = 0f
    private var startX = 0f
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
            }
            MotionEvent.ACTION_MOVE -> {
                val dying = Math.abs(ev.x - startX)
                val dxy = Math.abs(ev.y - startY)
                // With a slop of 8, a move 20 px across and 5 down returns false and leaves the
                // gesture to the child. A move 5 across and 20 down goes on to the refresh
                // handling in the superclass.
                if (dying > touchSlop && dying > dxy) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
