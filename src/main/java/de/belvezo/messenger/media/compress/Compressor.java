/*
 * Compresses a source URI into a target file at a quality; can check status or cancel.
 */
package de.belvezo.messenger.media.compress;

import java.io.File;
import java.net.URI;

public interface Compressor {

  boolean compress(URI source, File target, CompressQuality quality, boolean stripMetadata, CompressListener compressListener);

  boolean isCompressed(URI source, CompressQuality quality);

  void cancel();
}
