/*
 * Click listener that runs the callback given to its constructor.
 */
package de.belvezo.messenger.chat.listener;

import android.view.View;

public class OpenInfoListener implements View.OnClickListener {
    private final Runnable openInfoCallback;

    public OpenInfoListener(Runnable openInfoCallback) {
        this.openInfoCallback = openInfoCallback;
    }

    @Override
    public void onClick(View view) {
        openInfoCallback.run();
    }
}
