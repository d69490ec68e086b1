/*
 * Stand-in for the Giphy SDK's GPHTheme (com.giphy.sdk), which no registry here serves; see
 * GiphyDialogFragment.
 */
package com.giphy.sdk.ui.themes;

public enum GPHTheme {
    Automatic, Light, Dark
}
