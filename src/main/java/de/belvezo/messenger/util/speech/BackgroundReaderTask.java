package de.belvezo.messenger.util.speech;

import android.content.Context;
import android.util.Log;

import de.belvezo.messenger.task.AbstractTask;
import de.belvezo.messenger.util.PhoneUtil;
import de.belvezo.messenger.util.Settings;

/**
 * Background task to read a message. Uses {@link TextReader} instance for
 * actual processing.
 */
public class BackgroundReaderTask extends AbstractTask<Void, Void, Void> {
    private static final String TAG = BackgroundReaderTask.class.getSimpleName();

    /**
     * {@link TextReader} instance.
     */
    private TextReader textReader;

    /**
     * Message text.
     */
    private String text;

    /**
     * Delay in milliseconds before reading starts.
     */
    private int delay;

    /**
     * Constructor. Obtains reference to {@link Context}.
     *
     * @param context   Application's context.
     * @param messageId Message ID.
     * @param text      Message text to read.
     * @param delay     Delay in milliseconds before reading starts.
     */
    public BackgroundReaderTask(Context context, long messageId, String text, int delay) {
        super(context);
        super.setId(String.valueOf(messageId));

        this.textReader = new TextReader(context);
        this.text = text;
        this.delay = delay;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // An interrupt only cuts the delay short; the task still reads unless it was
            // cancelled.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Log.e(TAG, String.format("Failed to sleep current thread, delay %d.", delay), e);
        }

        try {
            // Checked after the delay, so a task cancelled while waiting never starts speaking.
            if (isCancelled()) {
                return null;
            }

            textReader.read(text);

            // The loop below polls without pausing until speech ends or the task is cancelled.
            if (isCancelled()) {
                return null;
            }

            // Wait until reading has finished or the task is cancelled.
            do {
                if (!textReader.isSpeaking()) {
                    return null;
                }
            } while (!isCancelled());
            return null;
        } finally {
            // Runs on every exit path, including cancellation and exceptions, so the reader is
            // always shut down.
            textReader.shutdown();
        }
    }

    /**
     * Check if auto read is enabled and also if the user has phone settings set so it's possible to read.
     *
     * @return Configuration state.
     */
    public boolean isEnabled() {
        return Settings.Companion.getAutoRead(getContext()) && PhoneUtil.isRingToneOn(getContext());
    }
}
