/*
 * Part of the small replacement for android-transcoder (net.ypresto.androidtranscoder), which no
 * registry here serves: the output formats a transcode asks for. The replacement MediaTranscoder
 * copies instead of transcoding, so it reads no strategy.
 */
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {

    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
