/*
 * Handles the notification reply action: reads the chat jid, name and type plus the typed text,
 * shows a confirmation notification tagged with the jid, pauses for a second, sends the reply from
 * a coroutine and broadcasts an unread count of zero for that chat. Intents with any other action
 * are ignored.
 */
package de.belvezo.messenger.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import de.belvezo.messenger.R;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.BroadcastManager;

import java.util.Objects;

import timber.log.Timber;

public class ReplyReceiver extends BroadcastReceiver {

    private static final String TAG = ReplyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), "de.belvezo.messenger.notification.reply")) {
            String jid = intent.getStringExtra("jid");
            String chatName = intent.getStringExtra("chatName");
            Type chatType = (Type) intent.getSerializableExtra("chatType");
            CharSequence reply = getReplyMessage(intent);

            // No reply text means the intent carries no remote input result; the receiver stops
            // without a confirmation or send.
            if (reply == null) {
                Timber.tag(TAG).e("Reply message is null, to: %s.", jid);
                return;
            }

            NotificationSender notificationSender = NotificationSender.newInstance(context);
            // Tagged with the chat jid, so the confirmation replaces that chat's bundled
            // notification, which uses the same tag and id.
            Notification confirm = new Notification()
                    .setText(String.format(context.getResources().getString(R.string.confirm_reply), chatName))
                    .setId(jid);
            notificationSender.sendNotification(confirm);

            try {
                // The sleep blocks the thread running onReceive, which for a receiver is the main
                // thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Timber.tag(TAG).e(e, "Failed to sleep current thread.");
            }

            CoroutineManager.INSTANCE.launch(() -> {
                MessageManager.INSTANCE.sendMessage(context, jid, chatType, reply.toString());
                return null;
            });

            // The zero count is broadcast right after the send is launched, without waiting for it
            // to finish.
            BroadcastManager.sendNumberOfUnreadMessages(context, jid, chatType, 0);
        }
    }

    private CharSequence getReplyMessage(Intent intent) {
        Bundle bundle = RemoteInput.getResultsFromIntent(intent);

        if (bundle != null) {
            // "key_text_reply" must match the RemoteInput key that the reply action registers, or
            // the text is never found.
            return bundle.getCharSequence("key_text_reply");
        }

        return null;
    }

}
