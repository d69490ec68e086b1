/*
 * Enumerates the four media kinds. Each holds a string resource id that getTitle resolves into a
 * label through the given Context.
 */
package de.belvezo.messenger.mediapicker.model;

import android.content.Context;

import de.belvezo.messenger.mediapicker.R;

public enum MediaType {
    IMAGE(R.string.images),
    VIDEO(R.string.videos),
    AUDIO(R.string.audio),
    DOCUMENT(R.string.documents);

    private int title;

    MediaType(int title) {
        this.title = title;
    }

    public String getTitle(Context context) {
        return context.getString(title);
    }
}
