/*
 * Touch handler that lets a view's click fire on release, except when the gesture was a long click
 * or action mode is active; other events pass to the view.
 */
package de.belvezo.messenger.chat.adapter.row

import android.view.MotionEvent
import android.view.View

class LinkTouchListener(private val messageRow: MessageRow) : View.OnTouchListener {

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val actionModeHandler = messageRow.messageAdapter.actionModeHandler

        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                messageRow.isLongClick = false
            }
            MotionEvent.ACTION_UP -> {
                // The long-click flag is cleared on each press, and here it swallows the release
                // that ends a long click.
                if (messageRow.isLongClick) {
                    messageRow.isLongClick = false
                    return true
                }

                if (actionModeHandler.isActive) {
                    return true
                }

                view.performClick()
            }
            else -> {}
        }

        return view.onTouchEvent(motionEvent)
    }

}
