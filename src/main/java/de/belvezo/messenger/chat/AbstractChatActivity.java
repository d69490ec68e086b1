package de.belvezo.messenger.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.adapter.MessageAdapter;
import de.belvezo.messenger.chat.adapter.row.UnreadMessageCounter;
import de.belvezo.messenger.chat.bar.Attachment;
import de.belvezo.messenger.chat.bar.ChatBarFragment;
import de.belvezo.messenger.chat.bar.ChatListener;
import de.belvezo.messenger.chat.coroutine.SendMessageCoroutine;
import de.belvezo.messenger.chat.coroutine.TypingCoroutine;
import de.belvezo.messenger.chat.listener.CloseKeyboardListener;
import de.belvezo.messenger.chat.listener.DeletedMediaChecker;
import de.belvezo.messenger.chat.listener.MultiButtonTouchListener;
import de.belvezo.messenger.chat.listener.OpenInfoListener;
import de.belvezo.messenger.chat.listener.OpenProfilePicture;
import de.belvezo.messenger.chat.listener.PreviousMessageLoader;
import de.belvezo.messenger.chat.listener.SendMessageListener;
import de.belvezo.messenger.chat.menu.ContextMenuHandler;
import de.belvezo.messenger.chat.receiver.DeleteMessagesReceiver;
import de.belvezo.messenger.chat.receiver.MessageReceiver;
import de.belvezo.messenger.chat.receiver.TypingStateReceiver;
import de.belvezo.messenger.command.ProfilePictureImageView;
import de.belvezo.messenger.command.ShowProfilePictureCommand;
import de.belvezo.messenger.common.AbstractToolbarActivity;
import de.belvezo.messenger.contact.model.ShareMessage;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.coroutine.file.FilesPrepareCoroutine;
import de.belvezo.messenger.coroutine.file.PrepareFile;
import de.belvezo.messenger.coroutine.share.ShareCoroutine;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.media.photo.ImageStyle;
import de.belvezo.messenger.media.util.BitmapUtil;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.FragmentManager;
import de.belvezo.messenger.util.Foreground;
import de.belvezo.messenger.util.IntentParamKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chat screens. It shows the chat of the "chat" extra: title, picture, the newest
 * messages with older ones paged in on scrolling, and the chat bar. Opening the chat marks its
 * messages read. The message, typing and delete broadcasts of the chat code keep the screen up to
 * date. The list runs newest first from the bottom, so position 0 is the newest message.
 */
public abstract class AbstractChatActivity extends AbstractToolbarActivity implements ChatListener,
        MessageReceiver.MessageReceiverCallback, ContextMenuHandler.ContextMenuCallback {
    private static final int SPEECH_TO_FILE_PERMISSION_REQUEST = 1;
    private static final int SPEECH_TO_TEXT_PERMISSION_REQUEST = 2;

    private final MessageRepository messageRepository = ServiceManager.getInstance().getMessageRepository();
    private final UnreadMessageCounter unreadMessageCounter = new UnreadMessageCounter();
    private Chat chat;
    private View rootLayout;
    private View inputLayout;
    private View lockedChatLayout;
    private FloatingActionButton multiButton;
    private MultiButtonTouchListener multiButtonTouchListener;
    private RecyclerView messagesListView;
    private MessageAdapter messageAdapter;
    private ContextMenuHandler contextMenuHandler;
    private ChatBarFragment chatBarFragment;
    private ShowProfilePictureCommand showProfilePictureCommand;
    private DeletedMediaChecker deletedMediaChecker;
    private MessageReceiver messageReceiver;
    private TypingStateReceiver typingStateReceiver;
    private DeleteMessagesReceiver deleteMessagesReceiver;

    @Override
    public int getLayout() {
        return R.layout.activity_voice_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = findViewById(R.id.messages_root_layout);
        inputLayout = findViewById(R.id.inputLayout);
        lockedChatLayout = findViewById(R.id.lockedChatLayout);
        multiButton = findViewById(R.id.multiButton);
        multiButtonTouchListener = new MultiButtonTouchListener(this, rootLayout, SPEECH_TO_FILE_PERMISSION_REQUEST, SPEECH_TO_TEXT_PERMISSION_REQUEST);

        contextMenuHandler = new ContextMenuHandler(this, this);
        messageAdapter = new MessageAdapter(this, rootLayout, contextMenuHandler, new SaveInAlbumPermissionManager(this, rootLayout));
        messagesListView = findViewById(R.id.messages_list);
        messagesListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        messagesListView.setAdapter(messageAdapter);
        messagesListView.setOnTouchListener(new CloseKeyboardListener(this));
        messagesListView.addOnScrollListener(new PreviousMessageLoader(this));

        showProfilePictureCommand = new ShowProfilePictureCommand(this, null);
        setToolbarIconClickListener(new OpenProfilePicture(this));
        setToolbarTitleClickListener(new OpenInfoListener(() -> ActivityManager.openInfoActivity(this, chat, null)));
        updateBackButtonBadge();
        openChatBarFragment();

        messageReceiver = new MessageReceiver(this);
        IntentFilter messageFilter = new IntentFilter(BroadcastManager.MESSAGE_ACTION);
        messageFilter.addAction(BroadcastManager.UPDATE_MESSAGE_ACTION);
        BroadcastManager.registerReceiver(this, messageReceiver, messageFilter);
        typingStateReceiver = new TypingStateReceiver(this);
        BroadcastManager.registerReceiver(this, typingStateReceiver, new IntentFilter(BroadcastManager.TYPING_TEXT_ACTION));
        deleteMessagesReceiver = new DeleteMessagesReceiver(this);
        BroadcastManager.registerReceiver(this, deleteMessagesReceiver, new IntentFilter(BroadcastManager.DELETE_MESSAGES_ACTION));
        deletedMediaChecker = new DeletedMediaChecker(messageAdapter);
        Foreground.get(getApplication()).addListener(deletedMediaChecker);

        onChange(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onChange(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, messageReceiver);
        BroadcastManager.unregisterReceiver(this, typingStateReceiver);
        BroadcastManager.unregisterReceiver(this, deleteMessagesReceiver);
        Foreground.get(getApplication()).removeListener(deletedMediaChecker);
    }

    /**
     * Shows the chat of the intent's extras with its newest messages, the unread ones below the
     * unread counter, and marks them read. Then it applies the extras "sendOnlineState",
     * "openKeyboard" and "shareMessages".
     */
    public void onChange(Intent intent) {
        Bundle extras = intent.getExtras();
        chat = (Chat) extras.getSerializable(IntentParamKey.CHAT);
        setChatTitle(chat.getName());
        setPublicly(chat.isPublicly());
        readOnlyChat();

        messageAdapter.removeAllItems();
        messageAdapter.addAllItems(messageRepository.getMessages(chat.getJid(), chat.getType(), 0, 20));
        int numberOfUnreadMessages = messageRepository.getNumberOfUnreadMessages(chat.getJid(), chat.getType());
        if (numberOfUnreadMessages > 0) {
            messageAdapter.addItem(Math.min(numberOfUnreadMessages, messageAdapter.getItemCount()), unreadMessageCounter);
        }
        setNumberOfUnreadMessages(numberOfUnreadMessages, false);
        messageRepository.updateState(chat.getJid(), chat.getType(), Message.State.UNREAD, Message.State.READ);
        BroadcastManager.sendNumberOfUnreadMessages(this, chat.getJid(), chat.getType(), 0);
        MessageManager.INSTANCE.syncReceiptStatus(this, chat.getJid(), chat.getType());

        if (extras.getBoolean(IntentParamKey.SEND_ONLINE_STATE)) {
            ChatManager.INSTANCE.sendOnlineState();
        }
        if (extras.getBoolean(IntentParamKey.OPEN_KEYBOARD)) {
            rootLayout.post(() -> chatBarFragment.openKeyboard());
        }
        @SuppressWarnings("unchecked")
        ArrayList<ShareMessage> shareMessages = (ArrayList<ShareMessage>) extras.getSerializable(IntentParamKey.SHARE_MESSAGES);
        if (shareMessages != null) {
            intent.removeExtra(IntentParamKey.SHARE_MESSAGES);
            CoroutineManager.INSTANCE.launch(new ShareCoroutine(this, shareMessages));
        }
    }

    /**
     * The toolbar subtitle; null hides it.
     */
    public String getSubtitle() {
        return null;
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * A read-only chat shows the locked hint instead of the input.
     */
    public void readOnlyChat() {
        lockedChatLayout.setVisibility(isReadOnly() ? View.VISIBLE : View.GONE);
        blockChat();
    }

    /**
     * A blocked or read-only chat has no input.
     */
    public void blockChat() {
        inputLayout.setVisibility(isReadOnly() || chat.isBlocked() ? View.GONE : View.VISIBLE);
    }

    public void setChatTitle(String title) {
        setToolbarTitle(title);
    }

    public void setPublicly(boolean publicly) {
        chat.setPublicly(publicly);
        messageAdapter.setPublicly(publicly);
        setProfilePicture(chat.getProfilePicture());
    }

    /**
     * Shows the picture, or the placeholder of the chat type, with the public and supporter marks.
     */
    public void setProfilePicture(ProfilePicture profilePicture) {
        chat.setProfilePicture(profilePicture);
        Drawable picture = profilePicture != null && profilePicture.hasThumb() ? BitmapUtil.createCircleBitmapDrawable(this, profilePicture.getThumb()) : null;
        if (picture == null) {
            picture = BitmapUtil.createCircleBitmapDrawable(this, switch (chat.getType()) {
                case GROUP -> R.drawable.group;
                case BOT -> R.drawable.bot;
                default -> R.drawable.user;
            });
        }
        setToolbarIcon(picture, chat.isPublicly() ? R.drawable.earth : -1);
        setToolbarSupportIconVisibility(chat.isSubscription());
        showProfilePictureCommand.setValue(new ProfilePictureImageView(chat.getJid(), profilePicture, ImageStyle.CIRCLE, getToolbarIcon()));
    }

    public void sendMessage(String text) {
        if (text != null && !text.isEmpty()) {
            CoroutineManager.INSTANCE.launch(new SendMessageCoroutine(this, chat, text));
        }
    }

    @Override
    public void sendAttachments(List<Attachment> attachments) {
        List<PrepareFile> prepareFiles = new ArrayList<>();
        for (Attachment attachment : attachments) {
            prepareFiles.add(new PrepareFile(chat.getJid(), chat.getType(), attachment.getMimeType(), attachment.getUrl(),
                    attachment.getComment(), attachment.isUncompressed(), attachment.showInAlbum()));
        }
        CoroutineManager.INSTANCE.launch(new FilesPrepareCoroutine(this, prepareFiles));
    }

    @Override
    public void sendTyping(boolean isTyping) {
        CoroutineManager.INSTANCE.launch(new TypingCoroutine(chat.getJid(), isTyping));
    }

    /**
     * Without text the multi button records or recognizes speech, with text it sends the text.
     */
    @Override
    public void onMessageTextChanged(CharSequence newText) {
        boolean empty = newText.length() == 0;
        multiButton.setImageResource(empty ? R.drawable.microphone : R.drawable.send);
        multiButton.setOnTouchListener(empty ? multiButtonTouchListener : null);
        multiButton.setOnClickListener(empty ? null : new SendMessageListener(chatBarFragment, () -> sendMessage(chatBarFragment.getText())));
    }

    /**
     * Puts the chat bar, with an empty text, back into the bar container.
     */
    public void openChatBarFragment() {
        chatBarFragment = FragmentManager.openChatBarFragment(getSupportFragmentManager(), R.id.barFragment);
        onMessageTextChanged("");
    }

    public ChatBarFragment getChatBarFragment() {
        return chatBarFragment;
    }

    /**
     * Sets the number on the unread counter, which leaves the list at 0. With sendBroadcast the
     * number also goes to the chat list, and at 0 the chat's messages are marked read.
     */
    public void setNumberOfUnreadMessages(int numberOfUnreadMessages, boolean sendBroadcast) {
        chat.setNumberOfUnreadMessages(numberOfUnreadMessages);
        unreadMessageCounter.setNumberOfUnreadMessages(numberOfUnreadMessages);
        if (numberOfUnreadMessages > 0) {
            messageAdapter.updateItem(unreadMessageCounter);
        } else if (messageAdapter.getItemPosition(unreadMessageCounter) >= 0) {
            messageAdapter.removeItem(unreadMessageCounter);
        }
        if (sendBroadcast) {
            if (numberOfUnreadMessages == 0) {
                messageRepository.updateState(chat.getJid(), chat.getType(), Message.State.UNREAD, Message.State.READ);
            }
            BroadcastManager.sendNumberOfUnreadMessages(this, chat.getJid(), chat.getType(), numberOfUnreadMessages);
        }
    }

    @Override
    public void setNumberOfUnreadMessages(int numberOfUnreadMessages) {
        setNumberOfUnreadMessages(numberOfUnreadMessages, true);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    @Override
    public String getJid() {
        return chat.getJid();
    }

    @Override
    public boolean isScrolledToBottom() {
        return ((LinearLayoutManager) messagesListView.getLayoutManager()).findFirstVisibleItemPosition() <= 0;
    }

    @Override
    public void scrollToBottom() {
        messagesListView.scrollToPosition(0);
    }

    @Override
    public void addMessageToList(Message message) {
        messageAdapter.addItem(0, message);
    }

    @Override
    public void updateMessage(Message message) {
        messageAdapter.updateItem(message);
    }

    /**
     * The back button shows the number of all unread messages.
     */
    @Override
    public void updateBackButtonBadge() {
        updateBackButtonBadge(messageRepository.getSumOfAllUnreadMessages(), view -> finish());
    }

    @NonNull
    @Override
    public MessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    public RecyclerView getMessagesListView() {
        return messagesListView;
    }

    @NonNull
    @Override
    public RecyclerView getRecyclerView() {
        return messagesListView;
    }

    @Override
    public View getRootLayout() {
        return rootLayout;
    }

    @Override
    public void closeKeyBoard() {
        chatBarFragment.closeKeyboard();
    }

    public ContextMenuHandler getContextMenuHandler() {
        return contextMenuHandler;
    }

    public UnreadMessageCounter getUnreadMessageCounter() {
        return unreadMessageCounter;
    }

    public ShowProfilePictureCommand getShowProfilePictureCommand() {
        return showProfilePictureCommand;
    }
}
