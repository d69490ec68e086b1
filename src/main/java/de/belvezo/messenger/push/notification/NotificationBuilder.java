/*
 * Builds the summary notification shown above a stack of message notifications. Its text and tap
 * intent depend on whether the notifications come from one chat or from several.
 */
package de.belvezo.messenger.push.notification;

import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.util.ActivityManager;

import java.util.Set;

public class NotificationBuilder {
    /**
     * The repository is looked up once, when the class is first initialized.
     */
    private static final ChatRepository chatRepository;

    static {
        chatRepository = ServiceManager.getInstance().getChatRepository();
    }

    private NotificationBuilder() {
    }

    /**
     * jids must not be empty, because with zero chats the else branch calls next on an empty
     * iterator, which throws. The method returns null when a single chat is not found in the
     * repository.
     */
    public static Notification buildSummaryNotification(Context context, int notifications, Set<String> jids) {
        Notification notification = new Notification();

        String message;
        int chats = jids.size();

        // Several chats open the chat list. A single chat opens that chat directly.
        if (chats > 1) {
            message = context.getResources().getString(R.string.multi_chats_notifications);
            notification.setGlobalIntent(ActivityManager.createChatListPendingIntent(context));
        } else {
            String jid = jids.iterator().next();
            Chat chat = chatRepository.get(jid);

            if (chat == null) {
                return null;
            }

            notification.setGlobalIntent(ActivityManager.createChatPendingIntent(context, chat, true, false));
            // The singular string is chosen only when exactly one notification is pending.
            message = notifications == 1 ? context.getResources().getString(R.string.multi_chat_notification) : context.getResources().getString(R.string.multi_chat_notifications);
        }

        // Both counts are passed, notifications first and then chats. For example, 3 notifications
        // in 2 chats gives format(message, 3, 2), and each string uses the arguments it refers to.
        String summary = String.format(message, notifications, chats);
        notification.setGlobalSummary(summary);

        return notification;
    }
}
