/*
 * Stand-in for the Giphy SDK's Media model (com.giphy.sdk), which no registry here serves. The
 * stand-in GiphyDialogFragment offers no GIFs, so no Media is ever made.
 */
package com.giphy.sdk.core.models;

public class Media {

    private Images images;

    public Images getImages() {
        return images;
    }
}
