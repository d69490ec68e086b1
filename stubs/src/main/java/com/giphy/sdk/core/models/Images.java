/*
 * Stand-in for the Giphy SDK's Images model (com.giphy.sdk), which no registry here serves. The
 * stand-in GiphyDialogFragment offers no GIFs, so no Images is ever made.
 */
package com.giphy.sdk.core.models;

public class Images {

    private Image downsized;
    private Image original;

    public Image getDownsized() {
        return downsized;
    }

    public Image getOriginal() {
        return original;
    }
}
