/*
 * Callbacks for compression progress, completion, or failure with its cause.
 */
package de.belvezo.messenger.media.compress;

public interface CompressListener {

  void onProgress(int progress);

  void onComplete();

  void onError(Throwable throwable);
}
