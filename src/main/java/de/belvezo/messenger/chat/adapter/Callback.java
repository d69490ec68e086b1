/*
 * Ties one message row's context, view holder and audio controller together so that each update
 * call can refresh one aspect of that row by passing the given message, with the stored objects,
 * to the matching static method in MessageAdapterUtil. The Update constants name the same four
 * kinds of refresh.
 */
package de.belvezo.messenger.chat.adapter;

import android.content.Context;

import de.belvezo.messenger.service.domain.Message;

public class Callback {

    private Context context;
    private MessageAdapter.ViewHolder viewHolder;
    private MessageAdapter.AudioViewHolderController audioViewHolderController;

    public Callback(Context context, MessageAdapter.ViewHolder viewHolder,
                    MessageAdapter.AudioViewHolderController audioViewHolderController) {
        this.context = context;
        this.viewHolder = viewHolder;
        this.audioViewHolderController = audioViewHolderController;
    }

    public void updateState(Message message) {
        MessageAdapterUtil.updateState(viewHolder, message);
    }

    public void updateThumb(Message message) {
        MessageAdapterUtil.updateThumb(context, viewHolder, message);
    }

    /**
     * Only the URI refresh needs the audio controller, because it installs it as the play button's
     * click and seek bar listener.
     */
    public void updateURI(Message message) {
        MessageAdapterUtil.updateURI(context, viewHolder, message, audioViewHolderController);
    }

    public void updateProgress(Message message) {
        MessageAdapterUtil.updateProgress(viewHolder, message);
    }

    public enum Update {
        STATE,
        THUMB,
        URI,
        PROGRESS
    }
}
