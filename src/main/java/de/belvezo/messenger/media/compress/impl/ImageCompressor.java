/*
 * Compresses an image by rotating and scaling it to the quality's width in memory, then copying
 * the bytes to the target file in 1 KiB chunks and reporting percent progress. On failure it can
 * retry one quality level lower each time, from HIGH to MEDIUM to LOW, through recursive calls. A
 * volatile cancel flag, set from another thread, stops the copy loop between chunks.
 */
package de.belvezo.messenger.media.compress.impl;

import android.content.Context;

import de.belvezo.messenger.media.Quality;
import de.belvezo.messenger.media.compress.CompressListener;
import de.belvezo.messenger.media.compress.CompressQuality;
import de.belvezo.messenger.media.compress.Compressor;
import de.belvezo.messenger.media.util.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.IOUtils;

public class ImageCompressor implements Compressor {

    private final Context context;
    private final String mimeType;
    /**
     * Volatile so that a cancel() call on another thread is seen by the copy loop. Nothing sets it
     * back to false, so the flag stays set for this instance.
     */
    private volatile boolean isCanceled = false;

    public ImageCompressor(Context context, String mimeType) {
        this.context = context;
        this.mimeType = mimeType;
    }

    @Override
    public boolean isCompressed(URI srcUri, CompressQuality quality) {
        // The result is the negation of BitmapUtil.checkSize, checked against the width of the
        // requested quality.
        return !BitmapUtil.checkSize(context, srcUri, quality.getWidth());
    }

    @Override
    public boolean compress(URI srcUri, File dstFile, CompressQuality quality, boolean retry, CompressListener listener) {
        try {
            // A null result raises no error: it skips the write and falls through to the
            // lower-quality fallback below when retry is on.
            byte[] bytes = BitmapUtil.rotateAndScale(context, srcUri, mimeType, quality.getWidth());
            if (bytes != null) {
                ByteArrayInputStream bais = null;
                FileOutputStream fos = null;
                try {
                    bais = new ByteArrayInputStream(bytes);
                    fos = new FileOutputStream(dstFile);

                    long total = bytes.length;
                    long current = 0;
                    byte[] buffer = new byte[1024];
                    int count;
                    // read returns -1 at the end of the stream. Because the buffer length is not
                    // zero, a return of 0 cannot occur, so "> 0" ends the loop exactly at the end.
                    while ((count = bais.read(buffer)) > 0) {
                        if (isCanceled) {
                            // A cancel returns false without calling onError or onComplete, and it
                            // leaves any partly written file in place.
                            return false;
                        }
                        fos.write(buffer, 0, count);
                        current += count;

                        // Progress is rounded to the nearest percent. For example, with 2500 bytes
                        // the first 1024-byte chunk gives 1024 / 2500 * 100 = 40.96, which rounds
                        // to 41.
                        int progress = (int) Math.round((double) current / (double) total * 100);
                        listener.onProgress(progress);
                    }
                    listener.onComplete();
                    return true;
                } finally {
                    IOUtils.closeQuietly(bais);
                    IOUtils.closeQuietly(fos);
                }
            }
        } catch (IOException e) {
            // The error is reported only when there will be no further attempt: either retrying is
            // off, or LOW, the last level, has just failed. Failures at HIGH or MEDIUM stay silent
            // while retry is on.
            if (!retry || quality.getValue() == Quality.LOW) {
                listener.onError(e);
            }
        }

        // fall back to the next lower quality
        if (!retry) {
            return false;
        }
        switch (quality.getValue()) {
            case HIGH:
                return compress(srcUri, dstFile, CompressQuality.get(Quality.MEDIUM), retry, listener);
            case MEDIUM:
                return compress(srcUri, dstFile, CompressQuality.get(Quality.LOW), retry, listener);
            default:
                // LOW has no lower level to fall back to, so the chain ends here with false.
                return false;
        }
    }

    @Override
    public void cancel() {
        isCanceled = true;
    }

}
