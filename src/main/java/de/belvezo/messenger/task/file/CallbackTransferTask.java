package de.belvezo.messenger.task.file;

import android.app.Activity;
import android.util.Log;

import de.belvezo.messenger.chat.adapter.Callback;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.task.CancelableTransferTask;
import de.belvezo.messenger.util.BroadcastManager;

/**
 * Implementation of the {@link CancelableTransferTask} class with a linked {@link Callback} and {@link Message}.
 */
public class CallbackTransferTask extends CancelableTransferTask<Message, Callback.Update> {

    /**
     * Class tag for transparent logging.
     */
    private static final String TAG = "CallbackTransferTask";

    /**
     * {@link Callback} instance to fire state information to.
     */
    private Callback callback;

    /**
     * Current processed message as final unit for the {@link Callback}.
     */
    protected Message message;

    /**
     * Creates a new instance with an {@link Activity} and a {@link Callback} as parameter.
     *
     * @param context The {@link Activity} for all information.
     * @param callback The {@link Callback} instance to fire update information to.
     */
    public CallbackTransferTask(Activity context, Callback callback) {
        super(context);

        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Message... messages) {
        if (messages.length == 1) {
            this.message = messages[0];
        }

        return null;
    }

    /**
     * Sets the current {@link Message} instance.
     *
     * @param message The current {@link Message} instance.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Sets the current {@link Callback} instance.
     *
     * @param callback The current {@link Callback} instance.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Denotes, if this task has a valid {@link Callback} instance attached.
     *
     * @return {@code true}, if a {@link Callback} instance is present, {@code false} otherwise.
     */
    public boolean hasCallback() {
        return (this.callback != null);
    }

    /**
     * Returns the current {@link Callback} instance.
     *
     * @return The current {@link Callback} instance or {@code null}, if none exists.
     */
    public Callback getCallback() {
        return this.callback;
    }

    /**
     * Finally executes the given {@link Callback.Update}.
     *
     * @param update The {@link Callback.Update} to execute.
     * @param absolutely Whether an update broadcast should be sent instead of publishing the progress.
     */
    public void executeUpdate(Callback.Update update, boolean absolutely) {
        // AsyncTask does not deliver onProgressUpdate once a task is cancelled, so in that case,
        // or when forced, listeners are told through a broadcast for the message. The update kind
        // is not sent in the broadcast.
        if (this.isCancelled() || absolutely) {
            BroadcastManager.sendUpdateMessage(getContext(), this.message);
        } else {
            super.publishProgress(update);
        }
    }

    /**
     * Finally executes the given {@link Callback.Update}.
     *
     * @param update The {@link Callback.Update} to execute.
     */
    public void executeUpdate(Callback.Update update) {
        this.executeUpdate(update, false);
    }

    @Override
    protected void onProgressUpdate(Callback.Update... updates) {
        if (this.callback != null) {
            if (updates.length == 1) {
                Callback.Update update = updates[0];

                try {
                    switch (update) {
                        case PROGRESS:
                            callback.updateProgress(this.message);
                            break;

                        case URI:
                            callback.updateURI(this.message);
                            break;

                        case THUMB:
                            callback.updateThumb(this.message);
                            break;

                        case STATE:
                            callback.updateState(this.message);
                            break;

                        default:
                            break;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, String.format("Failed to execute update %s, message: %s.", update, this.message), ex);
                }
            }
        } else {
            // With no callback attached, for example after setCallback(null), the change is still
            // announced through a broadcast.
            BroadcastManager.sendUpdateMessage(this.getContext(), this.message);
        }
    }
}
