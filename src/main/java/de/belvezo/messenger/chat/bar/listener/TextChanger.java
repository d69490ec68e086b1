/*
 * Keeps the chat input bar in step with the typed text. On each change it shows or removes the
 * attachment, camera and giphy buttons, sets the message field's line limit and hint, and then
 * forwards the text to the ChatListener. The before and after callbacks do nothing.
 */
package de.belvezo.messenger.chat.bar.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.bar.ChatListener;

public class TextChanger implements TextWatcher {

    /**
     * An empty field is held to one line and shows the hint; once any text exists it may grow to
     * five lines.
     */
    private static final int DEFAULT_LINES = 1;
    private static final int MAX_LINES = 5;

    /**
     * These three buttons are nullable, so every visibility change below checks each one first.
     */
    private final ImageView attachmentButton;
    private final ImageView cameraButton;
    private final ImageView giphyButton;
    private final EmojiEditText messageTextField;
    private final ChatListener chatListener;

    public TextChanger(
            @Nullable ImageView attachmentButton,
            @Nullable ImageView cameraButton,
            @Nullable ImageView giphyButton,
            EmojiEditText messageTextField,
            ChatListener chatListener
    ) {
        this.attachmentButton = attachmentButton;
        this.cameraButton = cameraButton;
        this.giphyButton = giphyButton;
        this.messageTextField = messageTextField;
        this.chatListener = chatListener;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only the length decides the state. A single space counts as text and hides the buttons,
        // so the bar flips only when the field goes from empty to non-empty or back.
        if (charSequence.length() == 0) {
            // "Speak message" is shown:
            // -> that means 'File' and 'Photo' are visible
            if (attachmentButton != null) {
                attachmentButton.setVisibility(View.VISIBLE);
            }
            if (cameraButton != null) {
                cameraButton.setVisibility(View.VISIBLE);
            }
            if (giphyButton != null) {
                giphyButton.setVisibility(View.VISIBLE);
            }
            messageTextField.setMaxLines(DEFAULT_LINES);
            messageTextField.setHint(R.string.speak_message);
        } else {
            // "Speak message" is not shown:
            // -> that means that they must be invisible
            if (attachmentButton != null) {
                attachmentButton.setVisibility(View.GONE);
            }
            if (cameraButton != null) {
                cameraButton.setVisibility(View.GONE);
            }
            if (giphyButton != null) {
                giphyButton.setVisibility(View.GONE);
            }
            messageTextField.setMaxLines(MAX_LINES);
            messageTextField.setHint(null);
        }
        // The listener is told on every change, in both branches, and only after the bar has been
        // updated.
        chatListener.onMessageTextChanged(charSequence);
    }

    public void afterTextChanged(Editable s) {
    }

}
