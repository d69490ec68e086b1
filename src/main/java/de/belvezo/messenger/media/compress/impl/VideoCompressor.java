/*
 * Compresses video by handing the source's file descriptor to MediaTranscoder along with a
 * QualityStrategyFormat, then blocking on the returned Future until transcoding finishes. A
 * failure during an attempt can trigger a retry at the next lower quality, from HIGH to MEDIUM to
 * LOW. A small adapter forwards the transcoder's callbacks to the CompressListener and passes
 * failures on only for the LOW attempt. The Future is kept in a field so that cancel() can
 * interrupt the transcode that is running.
 */
package de.belvezo.messenger.media.compress.impl;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import de.belvezo.messenger.media.Quality;
import de.belvezo.messenger.media.compress.CompressListener;
import de.belvezo.messenger.media.compress.CompressQuality;
import de.belvezo.messenger.media.compress.Compressor;
import de.belvezo.messenger.media.compress.format.QualityStrategyFormat;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.ypresto.androidtranscoder.MediaTranscoder;

public class VideoCompressor implements Compressor {

    private static final String TAG = "VideoCompressor";

    private final Context context;
    /**
     * Holds the Future of the most recent transcodeVideo call, and each new attempt replaces it.
     * cancel() acts on whatever is stored here.
     */
    private Future<Void> transcodeFuture;

    public VideoCompressor(Context context) {
        this.context = context;
    }

    @Override
    public boolean isCompressed(final URI srcUri, final CompressQuality quality) {
        Map<VideoUtil.Param, Integer> params = VideoUtil.loadParams(context, srcUri);
        final Integer width = params.get(VideoUtil.Param.WIDTH);
        final Integer height = params.get(VideoUtil.Param.HEIGHT);
        final Integer bitrate = params.get(VideoUtil.Param.BITRATE);
        // When metadata is missing, loadParams returns an empty map, so the video is treated as
        // not yet compressed.
        if (width == null || height == null || bitrate == null) {
            return false;
        }

        // already compressed if the longer side fits our max width or the bitrate is below our target bitrate
        final int rotated_width = width > height ? width : height;
        // For example, a 1920x1080 video has a longer side of 1920. Against a quality width of
        // 1280 it counts as compressed only if its bitrate is under the target bitrate, such as
        // 3,145,728 for LOW.
        return rotated_width <= quality.getWidth() || bitrate < VideoUtil.getBitrate(quality.getValue());
    }

    @Override
    public boolean compress(URI srcUri, File dstFile, CompressQuality quality, boolean retry, CompressListener listener) {
        Uri srcUri1 = Uri.parse(srcUri.toString());
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(srcUri1, "r")) {
            if (pfd != null) {
                transcodeFuture = MediaTranscoder.getInstance().transcodeVideo(pfd.getFileDescriptor(),
                        dstFile.getAbsolutePath(), new QualityStrategyFormat(quality),
                        new CompressListenerAdapter(listener, quality.getValue() == Quality.LOW));
                // Blocks the calling thread until transcoding ends. A transcoder failure surfaces
                // here as an ExecutionException, which leads into the retry path.
                transcodeFuture.get();

            } else {
                throw new IOException("Failed to get ParcelFileDescriptor for Uri: " + srcUri1);
            }
        } catch (IOException | InterruptedException | ExecutionException e) {
            Log.e(TAG, String.format("Failed to compress video from src uri: %s.", srcUri1), e);
            if (retry) {
                switch (quality.getValue()) {
                    case HIGH:
                        return compress(srcUri, dstFile, CompressQuality.get(Quality.MEDIUM), true, listener);
                    case MEDIUM:
                        return compress(srcUri, dstFile, CompressQuality.get(Quality.LOW), true, listener);
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void cancel() {
        transcodeFuture.cancel(true);
    }

    private record CompressListenerAdapter(CompressListener listener,
                                           boolean sendError) implements MediaTranscoder.Listener {

        @Override
        public void onTranscodeProgress(double v) {
            // The transcoder reports progress as a fraction, which is scaled to percent and
            // truncated; for example, 0.457 becomes 45.
            listener.onProgress((int) (v * 100));
        }

        @Override
        public void onTranscodeCompleted() {
            listener.onComplete();
        }

        @Override
        public void onTranscodeCanceled() {
            // A cancellation is always reported as an error, whatever the value of sendError.
            listener.onError(new Exception("Transcoding canceled."));
        }

        @Override
        public void onTranscodeFailed(Exception e) {
            // Only the LOW-quality attempt passes the failure to the listener. Failures at higher
            // levels are left for the retry logic in compress.
            if (sendError) {
                listener.onError(e);
            }
        }

    }

}
