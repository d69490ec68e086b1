/*
 * Stand-in for the Giphy SDK's Media model (com.giphy.sdk), which no registry here serves: one GIF
 * picked in the stand-in GiphyDialogFragment.
 */
package com.giphy.sdk.core.models;

public class Media {

    private final Images images;

    public Media(Images images) {
        this.images = images;
    }

    public Images getImages() {
        return images;
    }
}
