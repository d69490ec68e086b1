/*
 * Stand-in for the Giphy SDK's Images model (com.giphy.sdk), which no registry here serves: the
 * renditions of one GIF, made by the stand-in GiphyDialogFragment.
 */
package com.giphy.sdk.core.models;

public class Images {

    private final Image downsized;
    private final Image original;

    public Images(Image downsized, Image original) {
        this.downsized = downsized;
        this.original = original;
    }

    public Image getDownsized() {
        return downsized;
    }

    public Image getOriginal() {
        return original;
    }
}
