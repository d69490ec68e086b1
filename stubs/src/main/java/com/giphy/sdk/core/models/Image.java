/*
 * Stand-in for the Giphy SDK's Image model (com.giphy.sdk), which no registry here serves: the URL
 * of one rendition, made by the stand-in GiphyDialogFragment.
 */
package com.giphy.sdk.core.models;

public class Image {

    private final String gifUrl;

    public Image(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }
}
