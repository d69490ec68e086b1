/*
 * Chooses a compressor from a MIME type string: listed video types get a VideoCompressor, other
 * image types an ImageCompressor, and GIFs and everything else get null, which callers must
 * handle.
 */
package de.belvezo.messenger.media.compress;

import android.content.Context;

import de.belvezo.messenger.media.compress.impl.ImageCompressor;
import de.belvezo.messenger.media.compress.impl.VideoCompressor;
import de.belvezo.messenger.media.util.MimeType;

import java.util.Arrays;
import java.util.List;

public class CompressorFactory {

  private static final List<String> SUPPORTED_VIDEO_TYPES = Arrays.asList(MimeType.MP4, "video/3gpp", MimeType.MP2T, MimeType.WEBM, MimeType.X_MATROSKA);

  private CompressorFactory() {

  }

  public static Compressor getCompressor(Context context, String mid) {
    // The GIF test runs first, so GIF types return null even if isImage would accept them.
    if (MimeType.isGif(mid)) {
      return null;
    } else if (MimeType.isVideo(mid) && SUPPORTED_VIDEO_TYPES.contains(mid)) {
      return new VideoCompressor(context);
    } else if (MimeType.isImage(mid)) {
      return new ImageCompressor(context, mid);
    } else {
      return null;
    }
  }

}
