/*
 * Posts and cancels this app's notifications through the system NotificationManager. newInstance
 * registers the message and group channels on Android O and later, and every notify or cancel uses
 * a string tag with the fixed id 0, so a new notification replaces any earlier one with the same
 * tag. Plain and bundled notifications share createBuilder; bundled ones then swap in a messaging
 * style, and summaries are silent group headers tagged with the group key.
 */
package de.belvezo.messenger.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.util.Environment;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class NotificationSender {

    /**
     * Shared id for every notify and cancel call; the tag, such as a chat jid or a group key,
     * tells notifications apart.
     */
    private static final int ID = 0;

    private final Context context;
    private final NotificationManager notificationManager;

    public static NotificationSender newInstance(Context context) {
        // Channels are registered on each call; Android keeps user-changed settings of a channel
        // that already exists.
        NotificationSender notificationSender = new NotificationSender(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        if (Environment.isMinSdkVersion(Build.VERSION_CODES.O)) {
            notificationSender.createChannel("de.belvezo.messenger.push.notification.channel.message", R.string.message_channel_name, R.string.message_channel_description);
            notificationSender.createChannel("de.belvezo.messenger.push.notification.channel.group", R.string.group_channel_name, R.string.group_channel_description);
        }

        return notificationSender;
    }

    private void createChannel(String id, @StringRes int name, @StringRes int description) {
        NotificationChannel notificationChannel = new NotificationChannel(id, context.getString(name), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(context.getString(description));
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLightColor(Color.CYAN);
        notificationChannel.setShowBadge(true);
        // VISIBILITY_PRIVATE hides the notification content on a secure lock screen.
        notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    private NotificationSender(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    public void sendNotification(Notification notification) {
        NotificationCompat.Builder builder = createBuilder(notification);
        notificationManager.notify(notification.getId(), ID, builder.build());
    }

    public void sendBundledNotification(BundledNotification notification) {
        android.app.Notification built = buildNotification(notification);
        notificationManager.notify(notification.getId(), ID, built);
    }

    /**
     * A null summary is ignored; otherwise it is posted under its group key, so each group has one
     * summary.
     */
    public void sendSummaryNotification(Notification notification) {
        if (notification != null) {
            android.app.Notification summary = buildSummary(notification.getChannelId(), notification.getGroupKey(), notification.getGlobalSummary(), notification.getColor(), notification.getGlobalIntent());
            notificationManager.notify(notification.getGroupKey(), ID, summary);
        }
    }

    /**
     * Cancels the chat notification, and the group summary too when cancelGroup is true.
     */
    public void cancel(String id, String groupId, boolean cancelGroup) {
        notificationManager.cancel(id, ID);

        if (cancelGroup) {
            notificationManager.cancel(groupId, ID);
        }
    }

    /**
     * Starts from a big-text style, replaced by a big-picture style when a picture is set;
     * buildNotification may replace the style again. The same count is also applied to the
     * launcher badge through ShortcutBadger.
     */
    private NotificationCompat.Builder createBuilder(Notification notification) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notification.getChannelId())
                .setContentTitle(notification.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getText()))
                .setContentIntent(notification.getIntent())
                .setSmallIcon(Notification.SMALL_ICON)
                .setLargeIcon(notification.getLargeIcon())
                .setWhen(notification.getTimestamp())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setColor(context.getColor(notification.getColor()))
                .setGroup(notification.getGroupKey())
                .setNumber(notification.getNumber())
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setGroupSummary(false);

        if (notification.hasBigBicture()) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(notification.getBigPicture());
            builder.setStyle(bigPictureStyle);
        }

        for (NotificationCompat.Action action : notification.getActions()) {
            builder.addAction(action);
        }

        ShortcutBadger.applyCount(context, notification.getNumber());

        return builder;
    }

    private android.app.Notification buildNotification(BundledNotification notification) {
        NotificationCompat.Builder builder = createBuilder(notification);

        // With a big picture the picture style stays and the text moves to the content text;
        // otherwise a messaging style with the sender, title and group flag replaces it.
        if (notification.hasBigBicture()) {
            builder.setContentText(notification.getText());
        } else {
            List<NotificationCompat.MessagingStyle.Message> messages = notification.getMessages();
            NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(notification.getFrom());

            for (NotificationCompat.MessagingStyle.Message message : messages) {
                style.addMessage(message);
            }

            style.setConversationTitle(notification.getTitle());
            style.setGroupConversation(notification.isGroup());
            builder.setStyle(style);
        }

        // The per-chat summary, such as the unread count string, goes into the subtext in both
        // cases.
        builder.setSubText(notification.getSummary());

        return builder.build();
    }

    /**
     * Builds the silent group header; setGroupSummary(true) with the same group key lets the
     * system collapse the member notifications under it.
     */
    private android.app.Notification buildSummary(String channelId, String groupKey, String content, int color, PendingIntent pendingIntent) {
        NotificationCompat.Builder summary = new NotificationCompat.Builder(context, channelId)
                .setGroup(groupKey)
                .setSilent(true)
                .setGroupSummary(true)
                .setSmallIcon(Notification.SMALL_ICON)
                .setSubText(content)
                .setContentIntent(pendingIntent)
                .setColor(context.getResources().getColor(color))
                .setAutoCancel(true);

        return summary.build();
    }

}
