/*
 * Static helpers that read, from a Context's resources, the display width in pixels and whether
 * the orientation is landscape.
 */
package de.belvezo.messenger.mediapicker.util;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtil {

    private DisplayUtil() {
    }

    public static int getWidthInPixel(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Portrait, square and undefined orientations all give false.
     */
    public static boolean isHorizontal(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
