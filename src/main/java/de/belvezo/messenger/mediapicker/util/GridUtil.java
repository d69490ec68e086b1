/*
 * Sizes picker grid cells from the screen width: the column count follows the orientation, and the
 * cell size divides the width by that count.
 */
package de.belvezo.messenger.mediapicker.util;

import android.content.Context;

public class GridUtil {

    /**
     * The value -1 means one full-width cell. Otherwise integer division applies, e.g. 1080 px
     * over 3 columns gives 360, and 0 throws ArithmeticException.
     */
    public static int getSize(Context context, int numberOfGrids) {
        int width = DisplayUtil.getWidthInPixel(context);
        if (numberOfGrids == -1) return width;
        else return width / numberOfGrids;
    }

    public static int getNumberOfGrids(Context context) {
        if (DisplayUtil.isHorizontal(context)) return 6;
        else return 3;
    }

}
