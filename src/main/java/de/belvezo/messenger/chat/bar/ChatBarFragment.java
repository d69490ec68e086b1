/*
 * Chat input bar that connects the message field and the attachment, camera, GIF and emoji buttons
 * to a host activity implementing ChatListener. onAttach registers the result and permission
 * launchers first, so they already exist when onCreateView hands them to the button listeners. A
 * click either requests permissions or opens a picker, and the picker's result comes back through
 * those launchers and is sent as attachments. Text edits go through two watchers to the listener.
 * onDestroy detaches the listeners and cleans up the emoji keyboard only if the view was actually
 * built.
 */
package de.belvezo.messenger.chat.bar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.bar.listener.AttachmentListener;
import de.belvezo.messenger.chat.bar.listener.CameraListener;
import de.belvezo.messenger.chat.bar.listener.TextChanger;
import de.belvezo.messenger.chat.bar.listener.TypingStateSender;
import de.belvezo.messenger.chat.listener.GifSelectionListener;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.media.camera.IntentParamKey;
import de.belvezo.messenger.media.keyboard.EmojiKeyboardManager;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.ComponentUtil;
import de.belvezo.messenger.util.PermissionUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * This fragment is the component which handles the input of text and attachments for a chat.
 */
public class ChatBarFragment extends Fragment {
    private static final String TAG = "ChatBarFragment";
    /**
     * Fetched from the service singleton when the fragment is constructed; it supplies the cache
     * directory for camera output and the documents directory for the media picker.
     */
    private final FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();

    private ImageView attachmentButton;
    private ImageView cameraButton;
    private ImageView giphyButton;
    private ImageView emojiButton;
    private EmojiEditText messageTextField;

    private EmojiKeyboardManager emojiKeyboardManager;

    /**
     * The four launchers are assigned in onAttach and used by onCreateView and the picker openers;
     * each permission launcher reopens its matching picker once access is granted.
     */
    private ActivityResultLauncher<Intent> startForCameraResult;
    private ActivityResultLauncher<String[]> startForCameraPermissionResult;
    private ActivityResultLauncher<Intent> startForMediaPickerResult;
    private ActivityResultLauncher<String[]> startForMediaPickerPermissionResult;

    private View rootLayout;
    private TextChanger textChanger;
    private TypingStateSender typingStateSender;
    private ChatListener chatListener;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without a ChatListener host no view is created and every view field stays null;
        // onDestroy and the keyboard methods test emojiKeyboardManager for that case.
        if (!(getActivity() instanceof ChatListener)) return null;
        chatListener = (ChatListener) getActivity();

        final View view = inflater.inflate(R.layout.fragment_chat_bar, container, false);

        // Looked up in the activity rather than in this fragment's view, and later passed to the
        // permission result handlers.
        rootLayout = getActivity().findViewById(R.id.messages_root_layout);

        attachmentButton = view.findViewById(R.id.attachmentButton);
        // startForMediaPickerPermissionResult is already set here because onAttach runs before
        // onCreateView.
        attachmentButton.setOnClickListener(new AttachmentListener(requireContext(), startForMediaPickerPermissionResult, this::openMediaPickerActivity));

        cameraButton = view.findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(new CameraListener(requireContext(), startForCameraPermissionResult, this::openCameraPickerActivity));

        giphyButton = view.findViewById(R.id.giphyButton);
        giphyButton.setOnClickListener(v -> ActivityManager.openGiphyDialogFragment(getActivity(), new GifSelectionListener(requireContext(), chatListener)));

        messageTextField = view.findViewById(R.id.messageTextField);

        textChanger = new TextChanger(attachmentButton, cameraButton, giphyButton, messageTextField, chatListener);
        // Both watchers receive every edit: textChanger also gets the three buttons, while
        // typingStateSender gets only the listener.
        messageTextField.addTextChangedListener(textChanger);

        typingStateSender = new TypingStateSender(chatListener);
        messageTextField.addTextChangedListener(typingStateSender);

        emojiButton = view.findViewById(R.id.emojiButton);
        emojiKeyboardManager = new EmojiKeyboardManager(requireActivity(), R.id.emoji_keyboard_fragment_container, emojiButton, messageTextField).setup();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only when onCreateView returned early, in which case none of the views below exist
        // either.
        if (emojiKeyboardManager == null) return;

        emojiKeyboardManager.cleanUp();

        messageTextField.setOnClickListener(null);
        messageTextField.removeTextChangedListener(textChanger);
        messageTextField.removeTextChangedListener(typingStateSender);

        attachmentButton.setOnClickListener(null);
        cameraButton.setOnClickListener(null);
        giphyButton.setOnClickListener(null);
        emojiButton.setOnClickListener(null);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        // AndroidX requires launchers to be registered before the fragment reaches the CREATED
        // state, which is why registration happens in onAttach and not when a button is clicked.
        startForCameraResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() != Activity.RESULT_OK) return;
            final Intent intent = result.getData();
            if (intent == null) return;

            // The comment may be null and is passed on unchanged; only a missing file stops the
            // send.
            final File cameraOutputFile = (File) intent.getSerializableExtra(IntentParamKey.INSTANCE.getFileParam());
            final String comment = intent.getStringExtra(IntentParamKey.INSTANCE.getCommentParam());

            if (cameraOutputFile == null) return;
            try {
                // Exactly one attachment is sent, and its URL comes from the file's URI, so a file
                // in the cache directory becomes a file: URL.
                chatListener.sendAttachments(
                        List.of(
                                new Attachment(
                                        cameraOutputFile.toURI().toURL(),
                                        null,
                                        comment,
                                        true,
                                        true
                                )
                        )
                );
            } catch (MalformedURLException e) {
                // The failure is only logged, and no attachment is sent.
                Timber.tag(TAG).e("Failed to create url from file: %s.", cameraOutputFile.getAbsolutePath());
            }
        });
        startForMediaPickerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleMediaPickerResult);

        startForMediaPickerPermissionResult = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // The picker opens only when the call returns true; any other handling of a
                    // denial is left to PermissionUtil.
                    boolean granted = PermissionUtil.handleExternalStoragePermissionResult(requireContext(), rootLayout, result, 0);
                    if (granted) {
                        openMediaPickerActivity();
                    }
                }
        );

        startForCameraPermissionResult = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    boolean granted = PermissionUtil.handlePermissionResult(requireContext(), rootLayout, result, 0);
                    if (granted) {
                        openCameraPickerActivity();
                    }
                }
        );
    }

    private void handleMediaPickerResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        if (result.getData() == null) return;
        final Intent data = result.getData();

        // The flag read from the UNCOMPRESSED extra, false when the extra is absent, is handed to
        // the coroutine as is.
        boolean compress = data.getBooleanExtra(de.belvezo.messenger.mediapicker.IntentParamKey.UNCOMPRESSED.getKey(), false);
        final ArrayList list = (ArrayList) data.getSerializableExtra(de.belvezo.messenger.mediapicker.IntentParamKey.RESULT.getKey());
        // Nothing is launched for a cancelled pick, a missing result list or an empty one.
        if (list == null || list.isEmpty()) return;

        // The selected items are processed by a coroutine outside this callback, and the coroutine
        // reports to chatListener.
        CoroutineManager.INSTANCE.launch(new MediaPickerResultCoroutine(requireContext(), list, compress, chatListener));
    }

    /**
     * Opens the emoji keyboard if not opened already.
     */
    public void openKeyboard() {
        // Does nothing if the view was never created.
        if (emojiKeyboardManager != null) {
            emojiKeyboardManager.openKeyboard();
        }
    }

    /**
     * Closes the emoji keyboard if open.
     */
    public void closeKeyboard() {
        if (emojiKeyboardManager != null) {
            emojiKeyboardManager.closeKeyboard();
        }
    }

    /**
     * Sets the text in the current message text field.
     *
     * @param messageText the text to set in the field
     */
    public void setText(String messageText) {
        // Requires onCreateView to have run; the cursor moves to the end so that typing continues
        // after the inserted text.
        messageTextField.setText(messageText);
        ComponentUtil.setCursorAtEnd(messageTextField);
    }

    /**
     * Returns the text currently set in the message text field.
     *
     * @return the current text in the message text field
     */
    public String getText() {
        // Throws NullPointerException if the editable is null instead of returning an empty
        // string.
        return Objects.requireNonNull(messageTextField.getText()).toString();
    }

    /**
     * Opens the camera activity.
     */
    private void openCameraPickerActivity() {
        // The camera writes its output under the cache directory, and its result arrives in
        // startForCameraResult.
        ActivityManager.openCameraActivity(this.getContext(), this.startForCameraResult, this.fileSystemService.getCacheDirectory(), true);
    }

    /**
     * Opens the media picker activity.
     */
    private void openMediaPickerActivity() {
        String selectMediaString = requireContext().getString(R.string.select_media);
        // The selection comes back through startForMediaPickerResult into handleMediaPickerResult.
        ActivityManager.openMediaPickerActivity(requireContext(), startForMediaPickerResult, selectMediaString, this.fileSystemService.getDocumentsDirectory());
    }
}
