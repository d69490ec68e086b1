/*
 * Minimal control over a recording: start it, query its state, stop it.
 */
package de.belvezo.messenger.chat.bar;

public interface RecordBarListener {
    void start();
    boolean isRecording();
    void stop();
}
