package de.belvezo.messenger.qrvcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotUtil {

    /**
     * Converts view to bitmap and saves it to storage.
     *
     * @param context        to access cache dir
     * @param viewToTakeFrom fragment view which should be converted to bitmap
     * @param fileName       suffix of the file name
     * @return created image file
     * @throws IOException in case anything during conversion fails
     */
    public static File take(Context context, View viewToTakeFrom, String fileName) throws IOException {
        // The drawing cache must be enabled before getDrawingCache returns the rendered view. It
        // is disabled again after writing.
        viewToTakeFrom.setDrawingCacheEnabled(true);

        Bitmap bitmap = viewToTakeFrom.getDrawingCache();
        // Reusing a fileName overwrites the earlier file in the cache directory.
        File file = new File(context.getCacheDir(), "QR_" + fileName + ".jpg");
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            // Quality 100 is the highest JPEG quality the compressor accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        }
        viewToTakeFrom.setDrawingCacheEnabled(false);
        return file;
    }
}
