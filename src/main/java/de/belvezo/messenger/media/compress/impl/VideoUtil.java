/*
 * Static helpers for video compression: one reads width, height and bitrate from a video's
 * metadata, and one maps each quality level to a target bitrate. VideoCompressor uses the first to
 * decide whether a video needs compressing, and it uses the second for that decision as well as
 * for the encoder bitrate set in QualityStrategyFormat.
 */
package de.belvezo.messenger.media.compress.impl;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import de.belvezo.messenger.media.Quality;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class VideoUtil {

    private static final String TAG = "VideoUtil";
    private VideoUtil() {
    }

    public static Map<Param, Integer> loadParams(Context context, final URI srcUri) {
        Map<Param, Integer> map = new HashMap<>();

        // The map ends up with either all three entries or none. All three values are parsed
        // before any put, and any exception, including Integer.valueOf failing on a missing value,
        // skips the puts and is only logged.
        try (final MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, Uri.parse(srcUri.toString()));

            final Integer width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            final Integer height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            final Integer bitrate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

            map.put(Param.WIDTH, width);
            map.put(Param.HEIGHT, height);
            map.put(Param.BITRATE, bitrate);
        } catch (Exception e) {
            Log.e(TAG, String.format("Failed to load params from uri: %s.", srcUri), e);
        }

        return map;
    }

    /**
     * The values are in bits per second, using binary multiples: HIGH is 10,485,760, MEDIUM is
     * 4,194,304 and LOW is 3,145,728. Any other Quality constant gets 1,048,576.
     */
    public static int getBitrate(final Quality quality) {
        return switch (quality) {
            case HIGH -> 10 * 1024 * 1024;
            case MEDIUM -> 4 * 1024 * 1024;
            case LOW -> 3 * 1024 * 1024;
            default -> 1024 * 1024;
        };
    }

    /**
     * Keys of the map that loadParams returns.
     */
    public enum Param {
        WIDTH,
        HEIGHT,
        BITRATE
    }

}
