/*
 * Callback with one hook, run when an operation is canceled.
 */
package de.belvezo.messenger.media.compress;

public interface CancelableListener {

  void onCanceled();
}
