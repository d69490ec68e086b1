/*
 * A mutable holder for the content of one notification: texts, tap intents, icons, sender, count,
 * channel and group key. Every setter returns this, so values can be set in one chain, but the
 * result is typed as Notification, so a chain on a subclass loses the subclass type after the
 * first inherited setter. A new instance starts on the message channel and the message group key
 * with turquoise colour. The channel and group can be switched to the group constants.
 */
package de.belvezo.messenger.push.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import de.belvezo.messenger.R;

import java.util.ArrayList;
import java.util.List;

public class Notification {
    /**
     * These are the values for channelId and groupKey; the constructor picks the message pair.
     */
    public static final String GROUP_CHANNEL_ID = "de.belvezo.messenger.push.notification.channel.group";
    public static final String MESSAGE_CHANNEL_ID = "de.belvezo.messenger.push.notification.channel.message";
    /**
     * A drawable resource id shared by all notifications.
     */
    public static final int SMALL_ICON = R.drawable.ic_stat_name;

    public static final String GROUP_GROUP_KEY = "Group";
    public static final String MESSAGE_GROUP_KEY = "Message";

    /**
     * Holds a colour resource id, not an ARGB value, so it has to be resolved through resources
     * before use. It is fixed at construction and has no setter.
     */
    private final int color;
    /**
     * The list is final and handed out live by getActions, so callers add actions to it instead of
     * setting a new list.
     */
    private final List<NotificationCompat.Action> actions;

    private PendingIntent intent;
    private Bitmap largeIcon;
    private Bitmap bigPicture;
    /**
     * Stays 0 when unset, and number does the same.
     */
    private long timestamp;
    private String text;
    private String title;
    private String id;
    private String groupKey;
    private String channelId;
    private String globalSummary;
    private PendingIntent globalIntent;
    private Person from;
    private int number;

    public Notification() {
        color = R.color.turquoise;
        channelId = MESSAGE_CHANNEL_ID;
        groupKey = MESSAGE_GROUP_KEY;

        actions = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public Notification setId(String id) {
        this.id = id;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public Notification setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public Notification setGroupKey(String groupKey) {
        this.groupKey = groupKey;
        return this;
    }

    public String getText() {
        return text;
    }

    public Notification setText(String text) {
        this.text = text;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Notification setTitle(String title) {
        this.title = title;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Notification setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public Notification setIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public Notification setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public Bitmap getBigPicture() {
        return bigPicture;
    }

    public Notification setBigPicture(Bitmap bigPicture) {
        this.bigPicture = bigPicture;
        return this;
    }

    /**
     * True as soon as a big picture has been set.
     */
    public boolean hasBigBicture() {
        return this.bigPicture != null;
    }

    public int getColor() {
        return color;
    }

    public String getGlobalSummary() {
        return globalSummary;
    }

    public Notification setGlobalSummary(String globalSummary) {
        this.globalSummary = globalSummary;
        return this;
    }

    public PendingIntent getGlobalIntent() {
        return globalIntent;
    }

    public Notification setGlobalIntent(PendingIntent globalIntent) {
        this.globalIntent = globalIntent;
        return this;
    }

    public List<NotificationCompat.Action> getActions() {
        return actions;
    }

    public Person getFrom() {
        return from;
    }

    public Notification setFrom(Person from) {
        this.from = from;
        return this;
    }

    public int getNumber() {
        return number;
    }

    public Notification setNumber(int number) {
        this.number = number;
        return this;
    }
}
