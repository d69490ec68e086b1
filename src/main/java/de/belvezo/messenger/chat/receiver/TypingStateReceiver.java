/*
 * Listens for typing broadcasts and shows the typing text as the chat activity's toolbar subtitle.
 * The broadcast's typingText is stored on the activity's current chat, but the toolbar changes
 * only when the broadcast's jid matches that chat; a null typingText restores the activity's
 * normal subtitle.
 */
package de.belvezo.messenger.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.belvezo.messenger.chat.AbstractChatActivity;
import de.belvezo.messenger.service.domain.Chat;

import java.util.Objects;

public class TypingStateReceiver extends BroadcastReceiver {

    private final AbstractChatActivity activity;

    public TypingStateReceiver(AbstractChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        // Broadcasts without an action or extras are ignored.
        if (action == null || extras == null) {
            return;
        }

        if (Objects.equals(action, "de.belvezo.messenger.chat.typing.text")) {
            Chat chat = this.activity.getChat();

            String jid = extras.getString("jid");
            String typingText = extras.getString("typingText");

            chat.setTypingText(typingText);

            // don't update toolbar for other chats
            if (jid == null || !jid.equals(chat.getJid())) {
                return;
            }

            if (typingText != null) {
                this.activity.setToolbarSubtitle(typingText);
            } else {
                this.activity.setToolbarSubtitle(this.activity.getSubtitle());
            }
        }
    }

}
