/*
 * Builds notification action buttons: a stop action, a verify action and a reply action with
 * inline text input. Each one wraps a PendingIntent with an icon and a label taken from resources.
 * The reply action's intent targets ReplyReceiver and carries the chat's JID, name and type.
 */
package de.belvezo.messenger.push.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.ActivityManager;

public class NotificationActionCreator {
    /**
     * The typed or chosen reply text comes back in the RemoteInput result bundle under this key.
     */
    public static final String KEY_TEXT_REPLY = "key_text_reply";

    public static NotificationCompat.Action createStopAction(Context context) {
        Intent intent = new Intent();
        intent.setAction("de.belvezo.messenger.background.stop.all.reader");
        // A manifest receiver gets no implicit broadcast, so the intent names this app.
        intent.setPackage(context.getPackageName());

        // The fixed request code 999 together with FLAG_UPDATE_CURRENT means each call reuses and
        // updates the same PendingIntent instead of creating a new one. It can be immutable
        // because nothing fills in the intent afterwards.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Action.Builder(R.drawable.ic_eye_white_24dp, context.getResources().getString(R.string.stop), pendingIntent)
                .build();
    }

    /**
     * The pending intent comes from ActivityManager, which receives the notification id.
     */
    public static NotificationCompat.Action createWelcomeAction(Context context, int notificationId) {
        PendingIntent pendingIntent = ActivityManager.createWelcomePendingIntent(context, notificationId);
        return new NotificationCompat.Action.Builder(R.drawable.ic_shield_check_white_24dp, context.getResources().getString(R.string.verify), pendingIntent)
                .build();
    }

    /**
     * jid must not be null, because its hashCode is the request code. Each chat therefore gets its
     * own PendingIntent, and a repeated call for the same chat replaces the extras. Two JIDs with
     * equal hash codes would share one intent, and the later extras would win.
     */
    public static NotificationCompat.Action createReplyAction(Context context, String jid, String chatName, Type type) {
        String label = context.getString(R.string.reply);

        // The default_replies array offers canned answers next to free text.
        RemoteInput quickReply = new RemoteInput.Builder(KEY_TEXT_REPLY)
                .setLabel(label)
                .setChoices(context.getResources().getStringArray(R.array.default_replies))
                .build();

        // FLAG_MUTABLE is required here, because the system writes the RemoteInput results into
        // this intent when the user replies.
        PendingIntent replyIntent = PendingIntent.getBroadcast(context, jid.hashCode(),
                createReplyMessageIntent(context, jid, chatName, type, ReplyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        return new NotificationCompat.Action.Builder(R.drawable.ic_reply_white_24dp, label, replyIntent)
                // Add the remote input
                .addRemoteInput(quickReply)
                // Allow system-generated reply suggestions.
                .setAllowGeneratedReplies(true)
                .build();
    }

    /**
     * The intent is explicit, addressed to the given receiver class. Putting type as an extra
     * compiles only because Type is Serializable or Parcelable.
     */
    private static Intent createReplyMessageIntent(Context context, String jid, String chatName, Type type, Class<?> receiver) {
        Intent intent = new Intent(context, receiver);
        intent.setAction("de.belvezo.messenger.notification.reply");
        intent.putExtra("jid", jid);
        intent.putExtra("chatType", type);
        intent.putExtra("chatName", chatName);

        return intent;
    }
}
