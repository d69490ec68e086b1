/*
 * A Notification that also carries a list of chat messages, a flag for whether it belongs to a
 * group, and a summary text. The setters return this for chaining.
 */
package de.belvezo.messenger.push.notification;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

public class BundledNotification extends Notification {
    private List<NotificationCompat.MessagingStyle.Message> messages;
    private boolean group;
    private String summary;

    public BundledNotification() {
        this.messages = new ArrayList<>();
    }

    public boolean isGroup() {
        return group;
    }

    public BundledNotification setGroup(boolean group) {
        this.group = group;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public BundledNotification setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    /**
     * Returns the live list, which starts empty. Callers add messages to it directly.
     */
    public List<NotificationCompat.MessagingStyle.Message> getMessages() {
        return messages;
    }
}
