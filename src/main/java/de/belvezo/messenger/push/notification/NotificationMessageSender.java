/*
 * Turns a push payload, given as a string map, into an unread Message and stores it unless its
 * receipt id is already known. It then makes sure the chat exists, acknowledges the message,
 * broadcasts unread counts and, while the app is in the background, posts a summary notification
 * plus one bundled notification per chat with unread messages. The public send(Map) runs
 * convertMessage and then the private send, which calls createChat, sendUnreadMessage,
 * receiptMessage and sendNotification in that order. These steps share instance fields: createChat
 * sets jid, sendUnreadMessage fills the unread totals, and the notification builders read both, so
 * the order matters.
 */
package de.belvezo.messenger.push.notification;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import de.belvezo.messenger.R;
import de.belvezo.messenger.VoiceAppApplication;
import de.belvezo.messenger.api.UserService;
import de.belvezo.messenger.api.model.User;
import de.belvezo.messenger.contact.PhoneBookSynchronizer;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.coroutine.MetadataCoroutine;
import de.belvezo.messenger.manager.BotChatManager;
import de.belvezo.messenger.manager.GroupChatManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.media.util.BitmapUtil;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.MediaFileUtil;
import de.belvezo.messenger.util.PathUtil;
import de.belvezo.messenger.util.PermissionUtil;
import de.belvezo.messenger.util.PhoneUtil;
import de.belvezo.messenger.util.Settings;
import de.belvezo.messenger.util.speech.BackgroundReaderCoroutine;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;
import timber.log.Timber;

public final class NotificationMessageSender {

    private static final String TAG = NotificationMessageSender.class.getSimpleName();

    /**
     * Caps how many unread messages are loaded into one chat's bundled notification; with 12
     * unread in a chat, only 8 are requested from the repository.
     */
    public static final int MAX_UNREAD_MESSAGES = 8;

    private final ChatRepository chatRepository;
    private final ContactRepository contactRepository;
    private final MessageRepository messageRepository;
    private final MetadataRepository metadataRepository;
    private final FileSystemService fileSystemService;
    private final UserService userService;
    private final ConfigService configService;

    private final Context context;

    /**
     * Written by sendUnreadMessage after the new message is saved; sendNotification and
     * buildBundledNotification read it, so they see this message counted.
     */
    private int sumOfAllUnreadMessages;
    /**
     * Jids of all chats that currently have unread messages; sendNotification builds one bundled
     * notification per entry.
     */
    private Set<String> unreadMessageJids;
    /**
     * The message being processed, set at the start of the private send and read by every later
     * step.
     */
    private Message message;
    /**
     * Chat jid of the current message, set by createChat: the sender for CHAT and BOT messages,
     * the recipient (the group) for GROUP messages; getChatName and sendUnreadMessage rely on it.
     */
    private String jid;

    private NotificationMessageSender(Context context) {
        chatRepository = ServiceManager.getInstance().getChatRepository();
        contactRepository = ServiceManager.getInstance().getContactRepository();
        messageRepository = ServiceManager.getInstance().getMessageRepository();
        metadataRepository = ServiceManager.getInstance().getMetadataRepository();
        fileSystemService = ServiceManager.getInstance().getFileSystemService();
        userService = ServiceManager.getInstance().getUserService();
        configService = ServiceManager.getInstance().getConfigService();

        this.context = context;
    }

    public static NotificationMessageSender newInstance(Context context) {
        return new NotificationMessageSender(context);
    }

    public void send(Map<String, String> data) {
        Message message = convertMessage(data);
        send(message);
    }

    /**
     * Keys missing from the map leave the matching fields null, except the timestamp, which
     * defaults to now; the state is always UNREAD. A "sent" value that isn't a number throws
     * NumberFormatException, and an unknown "chatType" name throws IllegalArgumentException from
     * valueOf.
     */
    public Message convertMessage(Map<String, String> data) {
        @Nullable String groupJid = data.get("groupJid");
        Message message = new Message();
        String fromJid = data.get("fromJid");
        message.setFrom(fromJid);
        @Nullable String name = contactRepository.getName(fromJid);

        // A stored contact name wins; only without one is a profile name taken from the payload
        // title.
        if (name != null) {
            message.setFromName(name);
        } else {
            //XXX for groups, title contains sender name and group name
            //<sender-name> @ <group-name>
            @Nullable String title = data.get("title");
            // A title "Anna @ Team" gives "Anna"; a title without " @ " is kept whole, and with no
            // title the name is derived from the sender jid.
            message.setFromProfileName(title != null ? StringUtils.substringBefore(title, " @ ") : JidUtil.createName(fromJid));
        }

        // For group messages the recipient is the group jid, which createChat later uses as the
        // chat jid.
        message.setTo(groupJid != null ? groupJid : data.get("toJid"));
        message.setText(data.get("body"));

        @Nullable String sent = data.get("sent");

        if (sent != null) {
            // "sent" is read as epoch milliseconds, the unit Date(long) expects.
            long timestamp = Long.parseLong(sent);
            message.setTimestamp(new Date(timestamp));
        } else {
            message.setTimestamp(new Date());
        }

        @Nullable String thumbPath = data.get("thumbPath");

        if (thumbPath != null) {
            // The payload holds relative paths that are appended to the API base URL by plain
            // string concatenation, so slashes must line up between the two parts.
            message.setThumb(URI.create(configService.getVoiceAppApiURL() + thumbPath));
        }

        @Nullable String uriPath = data.get("uriPath");

        if (uriPath != null) {
            message.setUri(URI.create(configService.getVoiceAppApiURL() + uriPath));
        }

        message.setMimeType(data.get("mimeType"));
        message.setState(Message.State.UNREAD);

        @Nullable String chatType = data.get("chatType");

        if (chatType != null) {
            // Without "chatType" the type keeps the Message default, and createChat switches on
            // it.
            message.setType(Type.valueOf(chatType));
        }

        message.setReceiptId(data.get("receiptId"));

        // In group chats the stored profile name replaces the title-derived one; when none is
        // stored, a load is requested with a callback that does nothing, so this message keeps the
        // title-derived name.
        if (groupJid != null) {
            @Nullable String profileName = metadataRepository.getProfileName(fromJid);

            if (profileName != null) {
                message.setFromProfileName(profileName);
            } else if (fromJid != null) {
                GroupChatManager.INSTANCE.loadAndSaveUnknownProfileNames(null, List.of(fromJid), users -> Unit.INSTANCE);
            }
        }

        return message;
    }

    /**
     * A payload whose receipt id is already stored is dropped completely: no chat update, no
     * receipt and no notification.
     */
    private void send(Message message) {
        this.message = message;

        if (!exist()) {
            createChat();
            sendUnreadMessage();
            receiptMessage();
            sendNotification();
        }
    }

    private void receiptMessage() {
        MessageManager.INSTANCE.receipt(message.getFrom(), message.getReceiptId());
    }

    /**
     * Returns true and logs an error when a message with this receipt id is already stored.
     */
    private boolean exist() {
        String receiptId = message.getReceiptId();

        if (messageRepository.exist(receiptId)) {
            Timber.tag(TAG).e("Message already exist with receipt id: %s.", receiptId);
            return true;
        }

        return false;
    }

    /**
     * Resolves the chat jid from the message type and creates the chat only if it isn't stored
     * yet. Group and bot chats are delegated to their managers; one-to-one chats are built here.
     */
    private void createChat() {
        switch (message.getType()) {
            case CHAT -> {
                jid = message.getFrom();
                String userName = JidUtil.createName(jid);
                // The name is computed before the existence check, so getChatName runs, and may
                // import a phone-book contact, even for chats that already exist.
                String name = getChatName(userName);

                if (!chatRepository.exist(jid)) {
                    boolean publicly = false;

                    try {
                        // execute() performs the request synchronously on the calling thread, so
                        // this path must not run on the Android main thread.
                        Response<List<User>> response = userService.findUsers(List.of(userName)).execute();
                        List<User> users = response.body();

                        // Only an exact single match sets the flag; a null body, no match, several
                        // matches or an IOException leave publicly false and the chat is still
                        // saved.
                        if (users != null && users.size() == 1) {
                            User user = users.get(0);

                            if (user != null) {
                                publicly = user.getPublicly();
                            }
                        }
                    } catch (IOException e) {
                        Timber.tag(TAG).e(e, "Failed to fetch user publicly status for: %s", userName);
                    }

                    Chat chat = chatRepository.save(jid, name, null, publicly, Type.CHAT);
                    BroadcastManager.sendAddChat(context, chat);

                    // After the chat is saved and broadcast, its metadata is fetched in a
                    // coroutine.
                    MetadataCoroutine metadataCoroutine = new MetadataCoroutine(context, List.of(jid));
                    CoroutineManager.INSTANCE.launch(metadataCoroutine);
                }
            }
            case GROUP -> {
                jid = message.getTo();

                if (!chatRepository.exist(jid)) {
                    GroupChatManager.INSTANCE.saveOrUpdate(context, jid);
                }
            }
            case BOT -> {
                jid = message.getFrom();

                if (!chatRepository.exist(jid)) {
                    BotChatManager.INSTANCE.saveIfNotExist(context, jid);
                }
            }
        }
    }

    /**
     * Name priority: a stored contact, then a phone-book match (only with READ_CONTACTS granted,
     * and the match is also imported as a contact), then the sender's profile name, then the user
     * name derived from the jid.
     */
    private String getChatName(String userName) {
        if (contactRepository.exist(jid)) {
            return contactRepository.getName(jid);
        } else {
            if (PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
                PhoneUtil.PhoneBookContact contact = PhoneUtil.getMobileContact(context, userName);

                if (contact != null) {
                    PhoneBookSynchronizer.getInstance().addContact(context, contact);

                    return contact.getName();
                }
            }

            if (message.getFromProfileName() != null)  {
                return message.getFromProfileName();
            }

            return userName;
        }
    }

    private void sendUnreadMessage() {
        // An id of -1 marks a message not yet saved; saving assigns the database id used later by
        // the thumb and URI updates.
        if (message.getId() == -1) {
            long id = messageRepository.save(message);
            message.setId(id);
        }

        // The totals are read after the save, so they include this message.
        sumOfAllUnreadMessages = messageRepository.getSumOfAllUnreadMessages();
        unreadMessageJids = messageRepository.getUniqueJids(Message.State.UNREAD);

        BroadcastManager.sendMessage(context, jid, message);
        // Sends the unread count for this chat and type alone, while the fields above hold totals
        // over all chats.
        BroadcastManager.sendNumberOfUnreadMessages(context, jid, message.getType(), messageRepository.getNumberOfUnreadMessages(jid, message.getType()));
    }

    /**
     * Does nothing while the app is in the foreground. In the background it may start reading the
     * text aloud when that reader is enabled, then posts the summary first and one bundled
     * notification per chat with unread messages.
     */
    private void sendNotification() {
        if (((VoiceAppApplication) context.getApplicationContext()).isBackground()) {
            String text = message.getText();

            if (text != null) {
                BackgroundReaderCoroutine coroutine = new BackgroundReaderCoroutine(context, text, 2000);

                if (coroutine.isEnabled()) {
                    CoroutineManager.INSTANCE.launch(coroutine);
                }
            }

            NotificationSender notificationSender = NotificationSender.newInstance(context);
            Notification summaryNotification = NotificationBuilder.buildSummaryNotification(context, sumOfAllUnreadMessages, unreadMessageJids);
            notificationSender.sendSummaryNotification(summaryNotification);

            List<Chat> chats = chatRepository.getAllByJids(new ArrayList<>(unreadMessageJids));
            // Chats are posted in the reverse of the order the repository returns them.
            Collections.reverse(chats);

            for (Chat chat : chats) {
                BundledNotification notification = buildBundledNotification(chat);
                notificationSender.sendBundledNotification(notification);
            }
        }
    }

    /**
     * Builds the notification for one chat from its last message. The badge number is the total
     * over all chats, while the subtext counts this chat's unread messages. A big picture is only
     * tried when exactly one message is unread overall and it is an image, GIF or video.
     */
    private BundledNotification buildBundledNotification(Chat chat) {
        BundledNotification notification = new BundledNotification();
        Message lastMessage = chat.getLastMessage();
        String jid = chat.getJid();
        notification.setId(jid);
        notification.setChannelId("de.belvezo.messenger.push.notification.channel.message");
        notification.setTitle(chat.getName());
        notification.setText(lastMessage.getText());
        notification.setTimestamp(lastMessage.getTimestamp().getTime());
        notification.setNumber(sumOfAllUnreadMessages);

        int numberOfUnreadMessages = chat.getNumberOfUnreadMessages();

        // Chooses the singular string for exactly 1 unread message; any other count, including 0,
        // uses the plural string.
        if (numberOfUnreadMessages == 1) {
            notification.setSummary(String.format(context.getString(R.string.single_message_notification), numberOfUnreadMessages));
        } else {
            notification.setSummary(String.format(context.getString(R.string.multi_messages_notification), numberOfUnreadMessages));
        }

        notification.setGroup(chat.isGroup());

        if (sumOfAllUnreadMessages == 1 && lastMessage.hasMedia()) {
            String mimeType = lastMessage.getMimeType();

            if (MimeType.isGif(mimeType) || MimeType.isImage(mimeType) || MimeType.isVideo(mimeType)) {
                downloadAndPreviewPicture(lastMessage, notification);
            }
        }

        // Circular avatar bitmaps by jid for this notification. The chat's own avatar is stored
        // under the chat jid, so in a one-to-one chat the sender's messages reuse it without
        // another lookup.
        Map<String, Bitmap> avatars = new HashMap<>();
        Person.Builder builder = new Person.Builder();
        builder.setName(chat.getName());

        ProfilePicture profilePicture = chat.getProfilePicture();

        Bitmap thumb = profilePicture != null && profilePicture.hasThumb() ? BitmapUtil.createBitmap(context, profilePicture.getThumb()) : null;

        if (thumb != null) {
            Bitmap bitmap = BitmapUtil.createCircleBitmap(thumb);
            avatars.put(jid, bitmap);
        } else {
            int drawable;

            // Without a profile thumb, a default drawable is chosen from the last message's type:
            // group, bot, or user for anything else.
            switch (lastMessage.getType()) {
                case GROUP -> drawable = R.drawable.group;
                case BOT -> drawable = R.drawable.bot;
                default -> drawable = R.drawable.user;
            }

            Bitmap bitmap = BitmapUtil.createBitmap(context, drawable);
            bitmap = BitmapUtil.createCircleBitmap(bitmap);
            avatars.put(jid, bitmap);
        }

        notification.setLargeIcon(avatars.get(jid));
        builder.setIcon(IconCompat.createWithBitmap(Objects.requireNonNull(avatars.get(jid))));
        notification.setFrom(builder.build());
        notification.setIntent(ActivityManager.createChatPendingIntent(context, chat, true, false));

        // Loads at most min(unread count, 8) messages; a chat with 3 unread loads 3.
        List<Message> unreadMessages = messageRepository.getUnreadMessages(jid, lastMessage.getType(), Math.min(numberOfUnreadMessages, MAX_UNREAD_MESSAGES));

        for (Message message : unreadMessages) {
            Person.Builder personBuilder = new Person.Builder();
            String fromJid = message.getFrom();
            personBuilder.setName(getPersonName(chat, message));
            Bitmap avatar;

            // A sender without a usable picture isn't cached, so the lookup repeats for each of
            // their messages and their entry gets no icon.
            if (avatars.containsKey(fromJid)) {
                avatar = avatars.get(fromJid);
            } else {
                ProfilePicture picture = fileSystemService.getProfilePictureByJid(fromJid);

                if (picture != null && picture.hasThumb()) {
                    avatar = BitmapUtil.createBitmap(context, picture.getThumb());

                    if (avatar != null) {
                        avatar = BitmapUtil.createCircleBitmap(avatar);
                        avatars.put(fromJid, avatar);
                    }
                } else {
                    avatar = null;
                }
            }

            if (avatar != null) {
                personBuilder.setIcon(IconCompat.createWithBitmap(avatar));
            }

            NotificationCompat.MessagingStyle.Message style = new NotificationCompat.MessagingStyle.Message(createMessageText(message), message.getTimestamp().getTime(), personBuilder.build());

            notification.getMessages().add(style);
        }

        // The stop action is added only when auto-read is on and the last message has text; the
        // reply action is always added last.
        if (showStopButton(lastMessage)) {
            notification.getActions().add(NotificationActionCreator.createStopAction(context));
        }

        notification.getActions().add(NotificationActionCreator.createReplyAction(context, jid, chat.getName(), lastMessage.getType()));

        return notification;
    }

    /**
     * Bot messages are shown under the chat name. For others the sender name is used unless it is
     * a mobile phone number, in which case the profile name replaces it.
     */
    private String getPersonName(Chat chat, Message message) {
        if (message.getType() == Type.BOT) {
            return chat.getName();
        } else {
            String fromName = message.getFromName();

            if (PhoneUtil.isMobilePhoneNumber(fromName)) {
                return message.getFromProfileName();
            }

            return fromName;
        }
    }

    /**
     * Prefers the thumb link; a GIF without one falls back to the full media link. The file goes
     * to a new unique local file, whose URI is saved in the repository, set on the message and
     * broadcast, and it is then decoded as the big picture. The text becomes the media label in
     * every case, even when nothing was downloaded.
     */
    private void downloadAndPreviewPicture(Message message, Notification notification) {
        String mimeType = message.getMimeType();
        URI target = null;

        if (message.isThumbDownloadLink()) {
            URI source = message.getThumb();
            String fileName = PathUtil.getFileName(source);
            File targetFile = getThumbTargetFile(fileName, mimeType);
            MessageManager.INSTANCE.downloadFile(source, targetFile, null, null);
            target = targetFile.toURI();
            messageRepository.updateThumb(message.getId(), target);
            message.setThumb(target);
            BroadcastManager.sendUpdateMessage(context, message);
        } else if (message.isMediaDownloadLink() && MimeType.isGif(mimeType)) {
            URI source = message.getUri();
            String fileName = PathUtil.getFileName(source);
            File targetFile = fileSystemService.createUniqueGifFile(fileName);
            MessageManager.INSTANCE.downloadFile(source, targetFile, null, null);
            target = targetFile.toURI();
            messageRepository.updateURI(message.getId(), target);
            message.setUri(target);
            BroadcastManager.sendUpdateMessage(context, message);
        }

        if (target != null) {
            Bitmap bitmap = BitmapUtil.createBitmap(context, target);
            notification.setBigPicture(bitmap);
        }

        notification.setText(createMessageText(message));
    }

    /**
     * Throws for anything but GIF, image or video; the only caller checks for those types first.
     */
    private File getThumbTargetFile(String fileName, String mimeType) {
        if (MimeType.isGif(mimeType)) {
            return fileSystemService.createUniqueGifThumbFile(fileName);
        } else if (MimeType.isImage(mimeType)) {
            return fileSystemService.createUniqueImageThumbFile(fileName);
        } else if (MimeType.isVideo(mimeType)) {
            return fileSystemService.createUniqueVideoThumbFile(fileName);
        } else {
            throw new IllegalArgumentException(String.format("Unknown mimetype: %s", mimeType));
        }
    }

    /**
     * Shown only with auto-read enabled, and then only for messages that have text.
     */
    private boolean showStopButton(Message message) {
        if (Settings.Companion.getAutoRead(context)) {
            return message.hasText();
        }

        return false;
    }

    /**
     * Media messages become a label built from the MIME type and file name, plus ": " and the body
     * when the body isn't empty; a label L with body "hi" gives "L: hi". Messages without media
     * return their text unchanged, which may be null.
     */
    private String createMessageText(Message message) {
        if (message.hasMedia()) {
            URI uri = message.getUri();
            Long id = message.getMediaId();
            String mimeType = message.getMimeType();
            MediaFileUtil mediaFileUtil = MediaFileUtil.INSTANCE;
            String fileName = mediaFileUtil.getFileName(context, uri, id, mimeType);
            String text = MimeType.getText(context, message.getMimeType(), fileName);
            String body = message.getText();

            if (StringUtils.isNotEmpty(body)) {
                text += ": " + body;
            }

            return text;
        }

        return message.getText();
    }

}
