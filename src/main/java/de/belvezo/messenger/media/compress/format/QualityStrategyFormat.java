/*
 * Supplies the transcoder with output formats: video is re-encoded as H.264 (AVC) with dimensions
 * and bitrate taken from the CompressQuality passed to the constructor. No audio output format is
 * built, so audio is left to the transcoder's default handling.
 */
package de.belvezo.messenger.media.compress.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import de.belvezo.messenger.media.compress.CompressQuality;
import de.belvezo.messenger.media.compress.impl.VideoUtil;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

public class QualityStrategyFormat implements MediaFormatStrategy {

    /**
     * Set once in the constructor and read on every createVideoOutputFormat call, so a single
     * instance always produces the same target size and bitrate.
     */
    private CompressQuality quality;

    public QualityStrategyFormat(final CompressQuality quality) {
        this.quality = quality;
    }

    @Override
    public MediaFormat createVideoOutputFormat(final MediaFormat inputFormat) {
        final int src_height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        final int src_width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);

        int height;
        int width;
        // pick the output dimensions according to the source orientation (portrait/landscape)
        if (src_width < src_height) {
            width = quality.getWidth();
            height = quality.getHeight();
        } else {
            width = quality.getHeight();
            height = quality.getWidth();
        }

        MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, height, width);
        // The bitrate comes from the quality level; for example, MEDIUM gives 4 * 1024 * 1024 =
        // 4,194,304 bits per second.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, VideoUtil.getBitrate(quality.getValue()));
        // The surface colour format makes the encoder take its frames from an input Surface rather
        // than from byte buffers.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One key frame per second, which at 30 fps means one every 30 frames.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        return outputFormat;
    }

    @Override
    public MediaFormat createAudioOutputFormat(final MediaFormat inputFormat) {
        // Returning null tells the transcoder to pass the audio track through without re-encoding
        // it.
        return null;
    }

}
