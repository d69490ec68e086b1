/*
 * Sends typing notifications for the open chat while the user edits the message. The first change
 * to a non-empty text sends a typing state once. Each edit then restarts a one-second timer on a
 * Handler. When the timer fires with no further edit, a paused state is sent and the flag resets,
 * so the next edit sends typing again.
 */
package de.belvezo.messenger.chat.bar.listener;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import de.belvezo.messenger.chat.bar.ChatListener;

import timber.log.Timber;

public class TypingStateSender implements TextWatcher {

    private static final String TAG = TypingStateSender.class.getSimpleName();

    private final ChatListener chatListener;

    private final Handler handler = new Handler();

    /**
     * True from a sent typing state until the next pause fires, so onTextChanged sends at most one
     * typing state per burst of edits.
     */
    private boolean isTyping;

    public TypingStateSender(ChatListener chatListener) {
        this.chatListener = chatListener;
        this.isTyping = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (chatListener.getChat() != null) {
            if (!isTyping && s.length() > 0) {
                isTyping = true;
                // The flag is set before sending, so a failed send is only logged and is not
                // retried until the pause resets the flag.
                try {
                    chatListener.sendTyping(true);
                } catch (Exception e) {
                    Timber.tag(TAG).e(e, "Failed to send typing state.");
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Dropping all pending posts turns this into a debounce. For example, edits at 0 ms and
        // 600 ms yield a single pause at 1600 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            if (chatListener.getChat() != null) {
                isTyping = false;
                try {
                    chatListener.sendTyping(false);
                } catch (Exception e) {
                    Timber.tag(TAG).e(e, "Failed to send typing pause state.");
                }
            }
        }, 1000);
    }

}
