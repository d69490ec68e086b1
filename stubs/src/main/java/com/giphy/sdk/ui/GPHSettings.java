/*
 * Stand-in for the Giphy SDK's GPHSettings (com.giphy.sdk), which no registry here serves; see
 * GiphyDialogFragment. The stand-in dialog shows no GIFs, so the theme is taken and not used.
 */
package com.giphy.sdk.ui;

import com.giphy.sdk.ui.themes.GPHTheme;

public class GPHSettings {

    public void setTheme(GPHTheme theme) {
    }
}
