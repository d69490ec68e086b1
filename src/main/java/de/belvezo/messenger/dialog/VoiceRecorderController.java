/*
 * Records microphone audio as AAC in a 3GPP container into a fixed file and reports its state to a
 * caller-supplied Handler. start toggles: when idle it prepares and starts a MediaRecorder and
 * schedules a main-looper tick that posts the elapsed time every second, and when already
 * recording it stops. stopAndRelease cancels the ticks, releases the recorder and posts one final
 * message. Each message's data bundle holds RECORDING and, except on stop, CURRENT_RECORDING_TIME.
 */
package de.belvezo.messenger.dialog;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class VoiceRecorderController {

    public final static String RECORDING = "recording";
    public final static String CURRENT_RECORDING_TIME = "currentRecordingTime";
    private static final String TAG = "VoiceRecorderController";
    private final Handler handler;
    private final File outputFile;
    /**
     * Volatile so that isRecording called on another thread sees the latest value; it is set true
     * only after prepare and start both succeed.
     */
    private volatile boolean recording = false;
    private Handler recordTimeHandler;
    private Runnable recordTimeRunnable;
    private MediaRecorder mediaRecorder;

    public VoiceRecorderController(Handler handler, File file) {
        this.handler = handler;
        this.outputFile = file;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void start() {
        if (!recording) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, all before prepare.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputFile.getPath());
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();

                long start = System.currentTimeMillis();
                // Ticks always run on the main looper, whatever thread calls start.
                recordTimeHandler = new Handler(Looper.getMainLooper());
                recordTimeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Milliseconds since recording began, e.g. about 3000 on the third tick.
                        int recordTime = (int) (System.currentTimeMillis() - start);
                        sendMessage(true, recordTime);
                        // Reschedules itself, so it fires once a second until stopAndRelease
                        // removes it.
                        recordTimeHandler.postDelayed(this, 1000);
                    }
                };

                recordTimeHandler.postDelayed(recordTimeRunnable, 1000);
                // Set only on success, so a failed prepare leaves the flag false and a later start
                // tries again.
                recording = true;
            } catch (IOException e) {
                Timber.tag(TAG).e(e, "Failed to prepare media recorder.");
                // On failure the recorder is discarded and no message is posted to the handler.
                mediaRecorder.release();
                mediaRecorder = null;
            }

        } else {
            stopAndRelease();
        }
    }

    public void stopAndRelease() {
        // If nothing is recording, no message is sent, but the flag is still reset below.
        if (recording && mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() may throw; the recorder is released regardless
                Timber.tag(TAG).w(e, "MediaRecorder.stop() failed, releasing anyway.");
            }
            try {
                mediaRecorder.release();
            } catch (RuntimeException e) {
                Timber.tag(TAG).w(e, "MediaRecorder.release() failed.");
            }
            mediaRecorder = null;

            if (recordTimeHandler != null && recordTimeRunnable != null) {
                recordTimeHandler.removeCallbacks(recordTimeRunnable);
            }
            // The -1 time keeps CURRENT_RECORDING_TIME out of the final bundle.
            sendMessage(false, -1);
        }
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    private void sendMessage(boolean isRecording, int currentRecordingTime) {
        Message message = handler.obtainMessage();
        Bundle bundle = message.getData();
        bundle.putBoolean(RECORDING, isRecording);
        if (currentRecordingTime != -1) {
            bundle.putInt(CURRENT_RECORDING_TIME, currentRecordingTime);
        }
        handler.sendMessage(message);
    }
}
