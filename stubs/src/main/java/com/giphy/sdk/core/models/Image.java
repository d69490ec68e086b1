/*
 * Stand-in for the Giphy SDK's Image model (com.giphy.sdk), which no registry here serves. The
 * stand-in GiphyDialogFragment offers no GIFs, so no Image is ever made.
 */
package com.giphy.sdk.core.models;

public class Image {

    private String gifUrl;

    public String getGifUrl() {
        return gifUrl;
    }
}
