/*
 * Pairs the phone with a web client. A continuously running QR scan yields a session UUID, which
 * opens the STOMP connection and is embedded in every topic and destination path. Once connected,
 * the activity subscribes to the disconnect, message-request and message-send topics for that UUID
 * and pushes the full chat list. Local broadcasts about new or changed messages are converted to
 * MessageDTOs and forwarded while a UUID is set. The switch is enabled only while connected, and
 * unchecking it drops the connection; the error and close callbacks clear the UUID so a new scan
 * can start a fresh session.
 */
package de.belvezo.messenger.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.SaveInAlbumPermissionManager;
import de.belvezo.messenger.common.AbstractToolbarActivity;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.coroutine.file.DownloadCoroutine;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.media.util.AudioUtil;
import de.belvezo.messenger.media.util.BitmapUtil;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.media.util.VideoUtil;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.FileUtil;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.MediaFileUtil;
import de.belvezo.messenger.util.PathUtil;
import de.belvezo.messenger.util.PhoneUtil;
import de.belvezo.messenger.util.ToastUtil;
import de.belvezo.messenger.web.model.ChatDTO;
import de.belvezo.messenger.web.model.MessageDTO;
import de.belvezo.messenger.web.model.MessageRequestDTO;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import timber.log.Timber;

import ua.naiksoftware.stomp.dto.StompMessage;

public class WebClientActivity extends AbstractToolbarActivity implements StompManager.StompConnectionListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = WebClientActivity.class.getSimpleName();

    private final ChatRepository chatRepository;
    private final MessageRepository messageRepository;
    private MessageReceiver messageReceiver;

    private SwitchCompat connectedSwitch;
    private DecoratedBarcodeView decoratedBarcodeView;
    private SaveInAlbumPermissionManager saveInAlbumPermissionManager;

    /**
     * Holds the session id from the scanned QR code. Null means there is no session: the next scan
     * may start one, and the send helpers skip sending.
     */
    private UUID uuid;

    public WebClientActivity() {
        this.chatRepository = ServiceManager.getInstance().getChatRepository();
        this.messageRepository = ServiceManager.getInstance().getMessageRepository();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setToolbarTitle(R.string.connect_web);
        Objects.requireNonNull(super.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        this.connectedSwitch = findViewById(R.id.connectedSwitch);
        // The switch stays disabled until connected() runs, so the user cannot toggle it before a
        // session exists.
        this.connectedSwitch.setEnabled(false);
        this.connectedSwitch.setOnCheckedChangeListener(this);

        LinearLayout webLayout = findViewById(R.id.webLayout);
        this.saveInAlbumPermissionManager = new SaveInAlbumPermissionManager(this, webLayout);

        this.decoratedBarcodeView = findViewById(R.id.webQRCodeScanner);
        this.decoratedBarcodeView.setStatusText(null);
        // decodeContinuous keeps reporting codes while the camera runs. The uuid null check
        // ignores every result after the first valid one until the session ends.
        this.decoratedBarcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (WebClientActivity.this.uuid == null) {
                    // A code that does not parse as a UUID shows a toast and leaves uuid null, so
                    // scanning simply continues.
                    String uuidString = result.toString();

                    try {
                        WebClientActivity.this.uuid = UUID.fromString(uuidString);
                        Timber.tag(TAG).i("Connect STOMP client, uuid: %s.", WebClientActivity.this.uuid);
                        // This blocks the callback until the worker thread's connect call returns;
                        // success is reported later through connected().
                        StompManager.getInstance().connect(WebClientActivity.this.uuid, WebClientActivity.this);
                    } catch (IllegalArgumentException ex) {
                        Timber.tag(TAG).e("Invalid uuid: %s.", uuidString);
                        ToastUtil.showLong(WebClientActivity.this, R.string.invalid_qr_code);
                    } catch (InterruptedException en) {
                        Timber.tag(TAG).e("Failed to connect stomp client, uuid: %s.", uuidString);
                        ToastUtil.showLong(WebClientActivity.this, R.string.web_client_connect_error);
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                // nothing to do here
            }
        });

        // Listens for both new-message and updated-message broadcasts for the activity's lifetime;
        // the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("de.belvezo.messenger.chat.message");
        intentFilter.addAction("de.belvezo.messenger.chat.update.message");
        this.messageReceiver = new MessageReceiver();
        BroadcastManager.registerReceiver(this, this.messageReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!this.decoratedBarcodeView.isActivated()) {
            this.decoratedBarcodeView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        this.decoratedBarcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BroadcastManager.unregisterReceiver(this, this.messageReceiver);
        // The switch listener is removed before disconnecting. Otherwise the setChecked(false)
        // made in closed() would call onCheckedChanged on a destroyed activity.
        this.connectedSwitch.setOnCheckedChangeListener(null);
        StompManager.getInstance().disconnect();
        this.decoratedBarcodeView.pause();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_web_client;
    }

    /**
     * The STOMP lifecycle stream calls this. View changes go through runOnUiThread, while the
     * subscriptions and the chat upload run on the calling thread.
     */
    @Override
    public void connected() {
        runOnUiThread(() -> {
            ToastUtil.showLong(WebClientActivity.this, R.string.web_client_connected);
            connectedSwitch.setChecked(true);
            connectedSwitch.setEnabled(true);
        });

        // Each topic name embeds the session UUID, so only frames for this pairing reach these
        // handlers.
        StompManager.getInstance().subscribeTopic(String.format("/topic/%s/disconnect/mobile", this.uuid), this::onDisconnectReceived);
        StompManager.getInstance().subscribeTopic(String.format("/topic/%s/message/request/mobile", this.uuid), this::onMessageRequest);
        StompManager.getInstance().subscribeTopic(String.format("/topic/%s/message/send/mobile", this.uuid), this::onMessageSend);
        // The chat list is sent right after subscribing, once per successful connection.
        sendChats();
    }

    @Override
    public void error(Throwable error) {
        runOnUiThread(() -> {
            ToastUtil.showLong(WebClientActivity.this, R.string.web_client_connect_error);
            connectedSwitch.setChecked(false);
            connectedSwitch.setEnabled(false);
            // Clearing uuid lets the scanner start a new session and stops the broadcast helpers
            // from sending.
            uuid = null;
        });
    }

    @Override
    public void closed() {
        runOnUiThread(() -> {
            ToastUtil.showLong(WebClientActivity.this, R.string.web_client_disconnected);
            connectedSwitch.setChecked(false);
            connectedSwitch.setEnabled(false);
            uuid = null;
        });
    }

    /**
     * Builds one ChatDTO per stored chat, with the last message text, the state name and a
     * thumbnail. The thumbnail is passed through BitmapUtil.scaleBitmap with 72.0F and
     * Base64-encoded without line breaks. The whole list is then sent in one frame.
     */
    public void sendChats() {
        List<Chat> chats = chatRepository.getAll();
        List<ChatDTO> chatDTOS = new ArrayList<>();

        for (Chat chat : chats) {
            String lastMessageText = chat.getLastMessage() == null ? null : chat.getLastMessage().getText();

            String chatThumb;
            ProfilePicture profilePicture = chat.getProfilePicture();
            if (profilePicture != null) {
                try {
                    // A failed or null scale leaves the chat without a thumbnail but still
                    // includes the chat.
                    byte[] scaled = BitmapUtil.scaleBitmap(this, profilePicture.getThumb(), profilePicture.getMimeType(), 72.0F);
                    chatThumb = scaled == null ? null : Base64.encodeToString(scaled, Base64.NO_WRAP);
                } catch (IOException e) {
                    chatThumb = null;
                    Timber.tag(TAG).e(e, "Failed to scale thumb bitmap.");
                }
            } else {
                chatThumb = null;
            }

            State chatState = chat.getState();
            String state = chatState == null ? null : chatState.getName();

            // This MessageDTO carries only the last message text, which is null when the chat has
            // no last message.
            ChatDTO chatDTO = new ChatDTO(chat.getJid(), chat.getName(), state, chat.getType(), new MessageDTO(lastMessageText), chatThumb);
            chatDTOS.add(chatDTO);
        }

        StompManager.getInstance().send(String.format("/voiceapp/%s/chat/web", this.uuid), chatDTOS);
    }

    /**
     * The payload is ignored, so any frame on the disconnect topic closes the connection.
     */
    private void onDisconnectReceived(StompMessage payload) {
        StompManager.getInstance().disconnect();
    }

    /**
     * Parses the web client's frame into a MessageDTO and passes its recipient JID, type and text
     * to MessageManager.sendMessage.
     */
    private void onMessageSend(StompMessage stompMessage) {
        Gson gson = new Gson();
        MessageDTO messageDTO = gson.fromJson(stompMessage.getPayload(), MessageDTO.class);

        MessageManager.INSTANCE.sendMessage(this, messageDTO.getToJid(), messageDTO.getType(), messageDTO.getText());
    }

    /**
     * The create and update variants differ only in destination path, and both skip sending when
     * no session is active.
     */
    private void sendCreateMessage(Message message) {
        if (this.uuid != null) {
            sendMessage(String.format("/voiceapp/%s/message/create/web", this.uuid), message);
        }
    }

    private void sendUpdateMessage(Message message) {
        if (this.uuid != null) {
            sendMessage(String.format("/voiceapp/%s/message/update/web", this.uuid), message);
        }
    }

    private void sendMessages(List<Message> messages) {
        if (this.uuid != null) {
            StompManager.getInstance().send(String.format("/voiceapp/%s/message/web", this.uuid), createMessages(messages));
        }
    }

    private void sendMessage(String topic, Message message) {
        StompManager.getInstance().send(topic, createMessage(message));
    }

    private void onMessageRequest(StompMessage stompMessage) {
        Gson gson = new Gson();
        MessageRequestDTO messageRequestDTO = gson.fromJson(stompMessage.getPayload(), MessageRequestDTO.class);

        List<Message> messages = this.messageRepository.getMessages(messageRequestDTO.getJid(), messageRequestDTO.getType(), messageRequestDTO.getPage(), messageRequestDTO.getMax());
        // The page is reversed, so the web client receives the messages in the opposite order to
        // the one getMessages returns.
        Collections.reverse(messages);

        sendMessages(messages);
    }

    private List<MessageDTO> createMessages(List<Message> messages) {
        List<MessageDTO> messageDTOS = new ArrayList<>();

        for (Message message : messages) {
            MessageDTO messageDTO = createMessage(message);
            messageDTOS.add(messageDTO);
        }

        return messageDTOS;
    }

    /**
     * Splits the sender fields on whether the display name is a mobile number. A phone-number name
     * goes into fromMobileNumberOrName, with the profile name taken separately. Any other name
     * goes into fromProfileName and leaves the number null.
     */
    private MessageDTO createMessage(Message message) {
        String fromMobileNumberOrName;
        String fromProfileName;

        String fromJid = message.getFrom();
        // Without a stored sender name, a name is derived from the sender JID.
        String fromName = message.getFromName() == null ? JidUtil.createName(message.getFrom()) : message.getFromName();

        if (PhoneUtil.isMobilePhoneNumber(fromName)) {
            fromMobileNumberOrName = fromName;
            fromProfileName = message.getFromProfileName();
        } else {
            fromMobileNumberOrName = null;
            fromProfileName = fromName;
        }

        MessageDTO messageDTO = new MessageDTO(message.getId(), message.isFromMe(), fromJid, fromProfileName, fromMobileNumberOrName, message.getTo(), message.getText(), message.getTimestamp(), message.getState(), message.getType());

        // For a local file, the name and size come from disk. A download link gets only a name
        // taken from the URI path, with no size, thumb or duration.
        if (message.hasMedia()) {
            boolean isDownloadLink = message.isMediaDownloadLink();

            if (!isDownloadLink) {
                File mediaFile = new File(message.getUri());
                messageDTO.setFileName(mediaFile.getName());
                messageDTO.setFileSize(mediaFile.length());
            } else {
                messageDTO.setFileName(PathUtil.getFileName(message.getUri()));
            }

            String mimeType = message.getMimeType();
            messageDTO.setMimeType(mimeType);

            if (!isDownloadLink && message.hasThumb()) {
                File thumbFile = new File(message.getThumb());
                try {
                    // Base64.DEFAULT wraps long output across lines, unlike the NO_WRAP encoding
                    // used for chat thumbnails.
                    messageDTO.setThumb(Base64.encodeToString(FileUtil.toByteArray(thumbFile), Base64.DEFAULT));
                } catch (IOException e) {
                    Timber.tag(TAG).e(e, "Failed to create base64 from thumb: %s.", thumbFile.getAbsolutePath());
                    // A thumb read failure leaves the DTO without a thumb, and the message is
                    // still sent.
                    messageDTO.setThumb(null);
                }
            }

            if (!isDownloadLink) {
                boolean isAudio = MimeType.isAudio(mimeType);
                boolean isVideo = MimeType.isVideo(mimeType);

                URI messageUri = message.getUri();
                // A duration is set only when the audio or video helper accepts the media;
                // otherwise the DTO is sent without one.
                if (isAudio && AudioUtil.isSupported(this, messageUri)) {
                    messageDTO.setDuration(AudioUtil.getPlayingTime(this, messageUri));
                }

                // Video duration is read through an Android Uri built from the file URI, media id
                // and mime type. When that Uri is null, no duration is set.
                Uri mediaUri = MediaFileUtil.INSTANCE.getUri(this, messageUri, message.getMediaId(), message.getMimeType());
                if (isVideo && mediaUri != null && VideoUtil.INSTANCE.isSupported(this, mediaUri)) {
                    messageDTO.setDuration(VideoUtil.INSTANCE.getPlayingTime(this, mediaUri));
                }
            }
        }

        return messageDTO;
    }

    /**
     * Only unchecking acts here. The setChecked(true) made in connected() also arrives here and
     * does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!isChecked) {
            StompManager.getInstance().disconnect();
        }
    }

    /**
     * Forwards local message broadcasts to the web client while a session exists.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extra = intent.getExtras();
            String action = intent.getAction();

            if (action != null && extra != null) {
                Message message = (Message) extra.getSerializable("message");

                switch (Objects.requireNonNull(action)) {
                    case "de.belvezo.messenger.chat.message":
                        sendCreateMessage(message);

                        // A new message in UNREAD or READ state also launches a DownloadCoroutine,
                        // which is given the album permission manager.
                        if (message != null && Message.State.contains(message.getState(), Message.State.UNREAD, Message.State.READ)) {
                            CoroutineManager.INSTANCE.launch(new DownloadCoroutine(WebClientActivity.this, message, WebClientActivity.this.saveInAlbumPermissionManager));
                        }
                        break;
                    case "de.belvezo.messenger.chat.update.message":
                        sendUpdateMessage(message);
                        break;
                }
            }
        }
    }
}
