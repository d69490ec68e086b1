/*
 * Handles new-message and message-update broadcasts for the open chat screen, with a
 * MessageReceiverCallback supplying the chat and doing all UI work. New messages update the chat's
 * last message, may scroll, play a sound when unread and without media, are appended, and change
 * the unread count; updates replace the message and play a sound once delivered. Messages for
 * other chats are dropped, though new-message broadcasts still refresh the back button badge.
 */
package de.belvezo.messenger.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import de.belvezo.messenger.VoiceAppApplication;
import de.belvezo.messenger.chat.listener.PlayAudioRunnable;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;

import java.util.Objects;

public class MessageReceiver extends BroadcastReceiver {

    /**
     * Created without a Looper argument, so sounds run on the looper of the thread that builds the
     * receiver.
     */
    private final Handler audioPlayerHandler = new Handler();
    private final MessageReceiverCallback callback;
    /**
     * Latest posted sound, kept so playAudio can cancel it before it runs.
     */
    private PlayAudioRunnable playAudioRunnable;

    public MessageReceiver(MessageReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        Message message = (Message) extras.getSerializable("message");

        if (message == null) {
            return;
        }

        boolean isFromMe = message.isFromMe();
        String jid = this.callback.getChat().getJid();

        // A message belongs here only if its type matches the chat's type and, unless it is
        // outgoing, its sender or recipient is the chat's jid; outgoing messages skip the jid
        // check.
        if (message.getType() != this.callback.getChat().getType() || (!isFromMe && !message.getFrom().equals(jid) && !message.getTo().equals(jid))) {
            if (Objects.equals(intent.getAction(), "de.belvezo.messenger.chat.message")) {
                // the back button badge is updated for messages of other chats too
                this.callback.updateBackButtonBadge();
            }
            return;
        }

        String action = intent.getAction();
        if (Objects.equals(action, "de.belvezo.messenger.chat.message")) {
            // Read before the message is added, so the new item cannot change whether the user was
            // at the bottom.
            boolean bottomReached = this.callback.isScrolledToBottom();

            this.callback.getChat().setLastMessage(message);

            if (message.isFromMe() || bottomReached) {
                this.callback.scrollToBottom();
            }

            if (!message.hasMedia() && Message.State.contains(message.getState(), Message.State.UNREAD)) {
                playAudio(message.isFromMe());
            }

            this.callback.addMessageToList(message);

            // Only incoming messages arriving while the app is in the background raise the count,
            // for example from 3 to 4; any other case resets it to 0.
            if (!VoiceAppApplication.getApplication(context).isForeground() && !message.isFromMe()) {
                this.callback.setNumberOfUnreadMessages(this.callback.getChat().getNumberOfUnreadMessages() + 1);
            } else {
                this.callback.setNumberOfUnreadMessages(0);
            }
        } else if (Objects.equals(action, "de.belvezo.messenger.chat.update.message")) {
            this.callback.updateMessage(message);

            if (Message.State.contains(message.getState(), Message.State.DELIVERED)) {
                playAudio(message.isFromMe());
            }
        }

        if (Objects.equals(intent.getAction(), "de.belvezo.messenger.chat.message")) {
            this.callback.updateBackButtonBadge();
        }
    }

    protected void playAudio(boolean send) {
        // Cancels a sound still queued, so a burst of messages plays one sound.
        this.audioPlayerHandler.removeCallbacks(this.playAudioRunnable);

        this.playAudioRunnable = new PlayAudioRunnable(this.callback.getContext(), send);
        this.audioPlayerHandler.post(this.playAudioRunnable);
    }

    public interface MessageReceiverCallback {
        Context getContext();

        Chat getChat();

        boolean isScrolledToBottom();

        void updateMessage(Message message);

        void setNumberOfUnreadMessages(int numberOfUnreadMessages);

        void scrollToBottom();

        void addMessageToList(Message message);

        void updateBackButtonBadge();
    }

}
