/*
 * Checks that uploading a large JPEG gives a smaller copy that fits the upload quality. The test
 * builds a 3000 by 2000 JPEG and gets the compressor the factory picks for image/jpeg. It confirms
 * the source does not yet count as compressed, then compresses it with a listener that records
 * progress and completion and fails on error. Finally it reads only the output's bounds and checks
 * size, file length and that the output now counts as compressed.
 */
package de.belvezo.messenger.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import de.belvezo.messenger.media.compress.CompressListener;
import de.belvezo.messenger.media.compress.CompressQuality;
import de.belvezo.messenger.media.compress.Compressor;
import de.belvezo.messenger.media.compress.CompressorFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Before an upload the app picks the compressor for the file's type and, when the image is larger
 * than the upload quality (MEDIUM, 1280 px), writes a scaled copy that fits it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCompressionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void largeJpegComesOutWithinTheUploadSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = folder.newFile("photo.jpg");
        Bitmap photo = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        // Only every tenth pixel in each direction is coloured, 300 by 200 points, and the rest
        // keep the bitmap's initial pixels.
        for (int x = 0; x < 3000; x += 10) {
            for (int y = 0; y < 2000; y += 10) {
                photo.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
            }
        }
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        CompressQuality quality = CompressQuality.get(Quality.MEDIUM);

        Compressor compressor = CompressorFactory.getCompressor(context, "image/jpeg");
        // A precondition: without it, compression might be skipped and the checks below would test
        // nothing.
        assertFalse(compressor.isCompressed(source.toURI(), quality));
        File target = folder.newFile("upload.jpg");
        // One-element arrays let the anonymous listener write values that the test reads
        // afterwards.
        int[] progress = {0};
        boolean[] complete = {false};
        assertTrue(compressor.compress(source.toURI(), target, quality, true, new CompressListener() {
            @Override
            public void onProgress(int value) {
                progress[0] = value;
            }

            @Override
            public void onComplete() {
                complete[0] = true;
            }

            @Override
            public void onError(Throwable throwable) {
                // Turns an error report into an assertion failure instead of letting it pass
                // unnoticed.
                throw new AssertionError(throwable);
            }
        }));

        // Checked right after compress returns, so completion and the last progress value must be
        // reported by then.
        assertTrue(complete[0]);
        assertEquals(100, progress[0]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the header, so the output's size is read without loading its pixels.
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(target)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Scaling 3000 to 1280 uses the factor 1280 / 3000 ≈ 0.4267, and 2000 × 0.4267 ≈ 853.3
        // gives the expected height of 853.
        assertEquals(1280, bounds.outWidth);
        assertEquals(853, bounds.outHeight);
        assertTrue(target.length() < source.length());
        assertTrue(compressor.isCompressed(target.toURI(), quality));
    }
}
