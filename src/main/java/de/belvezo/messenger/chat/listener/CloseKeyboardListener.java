/*
 * Closes the chat bar's keyboard when a touch starts on the view and reports the release as a
 * click.
 */
package de.belvezo.messenger.chat.listener;

import android.view.MotionEvent;
import android.view.View;

import de.belvezo.messenger.chat.AbstractChatActivity;

public class CloseKeyboardListener implements View.OnTouchListener {
    private final AbstractChatActivity activity;

    public CloseKeyboardListener(AbstractChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.getChatBarFragment().closeKeyboard();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        // Returning false leaves the event unconsumed, so the view still runs its own touch
        // handling.
        return false;
    }
}
