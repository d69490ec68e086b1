/*
 * Base for file transfers whose progress is written to a message. updateProgress stores the
 * PROGRESS state and broadcasts the message, and both cancel hooks reset the progress and call the
 * registered CancelableListener so the running transfer can be stopped.
 */
package de.belvezo.messenger.task;

import android.content.Context;

import de.belvezo.messenger.media.compress.CancelableListener;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.BroadcastManager;

public abstract class CancelableTransferTask<Params, Progress> extends AbstractTask<Params, Progress, Void> {

    private CancelableListener cancelableListener;

    protected MessageRepository messageRepository;

    private int lastProgress;

    public CancelableTransferTask(Context context) {
        super(context);
        this.messageRepository = ServiceManager.getInstance().getMessageRepository();
        this.lastProgress = 0;
    }

    public void setCancelableListener(CancelableListener cancelableListener) {
        this.cancelableListener = cancelableListener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancel();
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        cancel();
    }

    private void cancel() {
        lastProgress = 0;
        // A null listener means no transfer call has been registered yet, so cancelling only
        // resets the counter.
        if (cancelableListener != null) {
            cancelableListener.cancel();
        }
    }

    public void updateProgress(int percent, Message message) {
        // Updates are sent only when the percent has moved by at least max from the last sent
        // value: starting from 0, a report of 0 is skipped and a report of 1 is sent; with max at
        // 1, any change passes.
        int max = 1;

        if (Math.abs(lastProgress - percent) >= max) {
            // Update progress in messages.
            message.setState(Message.State.PROGRESS);
            message.setProgress(percent);
            messageRepository.updateState(message.getId(), message.getState());

            BroadcastManager.sendUpdateMessage(getContext(), message);
            lastProgress = percent;
        }
    }
}
