/*
 * Click listener for the send button: it checks the chat bar text, runs the send callback and then
 * clears the input.
 */
package de.belvezo.messenger.chat.listener;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.bar.ChatBarFragment;

import timber.log.Timber;

public class SendMessageListener implements View.OnClickListener {
    private static final String TAG = SendMessageListener.class.getSimpleName();

    private final ChatBarFragment chatBarFragment;
    private final Runnable sendMessageCallback;

    public SendMessageListener(ChatBarFragment chatBarFragment, Runnable sendMessageCallback) {
        this.chatBarFragment = chatBarFragment;
        this.sendMessageCallback = sendMessageCallback;
    }

    @Override
    public void onClick(View view) {
        String text = chatBarFragment.getText();
        // Null or empty text shows a short toast and logs an error, and the send callback is not
        // run.
        if (text == null || text.isEmpty()) {
            Timber.tag(TAG).e("Entered message is empty.");
            Context context = chatBarFragment.requireContext();
            String errorMsg = context.getString(R.string.empty_message);
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback runs before the text is cleared, so it can still read the entered message
        // from the chat bar.
        sendMessageCallback.run();
        chatBarFragment.setText(null);
    }
}
