/*
 * Stand-in for the Giphy SDK's GPHContentType (com.giphy.sdk), which no registry here serves; see
 * GiphyDialogFragment.
 */
package com.giphy.sdk.ui;

public enum GPHContentType {
    gif
}
