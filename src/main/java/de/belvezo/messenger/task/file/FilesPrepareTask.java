/*
 * Turns each PrepareFile given to the task into a saved outgoing Message, then starts one
 * UploadTask per prepared message. doInBackground resolves the MIME type and hands the file to a
 * prepare method. GIFs are copied into the cache, images and videos get a thumbnail file, and
 * audio and documents are used as they are. Every prepare method builds its message through
 * createSendMessage and saves it to get an id. Uploads are scheduled only after the whole batch is
 * prepared, and the context must be an Activity because it is cast for each UploadTask.
 */
package de.belvezo.messenger.task.file;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import de.belvezo.messenger.media.util.BitmapUtil;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.task.AbstractTask;
import de.belvezo.messenger.task.TaskExecutor;
import de.belvezo.messenger.util.BroadcastManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Task for copying the files given to the app to the internal thumb or internal file directory.
 */
public class FilesPrepareTask extends AbstractTask<PrepareFile, Message, Void> {
    private static final String TAG = FilesPrepareTask.class.getSimpleName();
    /**
     * Services and repositories are fetched once from the ServiceManager singleton when the task
     * is constructed.
     */
    private final ConfigService configService = ServiceManager.getInstance().getConfigService();
    private final MessageRepository messageRepository = ServiceManager.getInstance().getMessageRepository();
    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();
    private final GroupChatRepository groupChatRepository = ServiceManager.getInstance().getGroupChatRepository();
    private final FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();

    public FilesPrepareTask(Context context) {
        super(context);
    }

    @Override
    protected Void doInBackground(PrepareFile... prepareFiles) {
        // Collects the prepared messages so that uploads start only after every file has been
        // saved and broadcast.
        final List<Message> messages = new ArrayList<>();
        for (PrepareFile sendFile : prepareFiles) {
            // Cancellation is checked per file: the remaining files are skipped, but messages
            // already prepared are still handed to UploadTask below.
            if (!isCancelled()) {
                final URL url = sendFile.getUrl();
                Message message;
                try {
                    String mimeType = sendFile.getMimeType();
                    // A MIME type supplied with the PrepareFile wins, and only when it is absent
                    // is the type derived from the URL.
                    if (mimeType == null) {
                        mimeType = MimeType.getMimeType(url);
                    }
                    // The GIF test runs before the image test so that GIFs take the cache-copy
                    // path instead of the thumbnail path. Audio and documents share prepareMedia,
                    // and unknown types yield null, so they are neither broadcast nor uploaded.
                    if (MimeType.isGif(mimeType)) {
                        message = prepareGif(sendFile, mimeType);
                    } else if (MimeType.isImage(mimeType)) {
                        message = prepareImage(sendFile, mimeType);
                    } else if (MimeType.isAudio(mimeType)) {
                        message = prepareMedia(sendFile, mimeType);
                    } else if (MimeType.isVideo(mimeType)) {
                        message = prepareVideo(sendFile, mimeType);
                    } else if (MimeType.isDocument(mimeType)) {
                        message = prepareMedia(sendFile, mimeType);
                    } else {
                        message = null;
                    }
                    if (message != null) {
                        BroadcastManager.sendMessage(super.getContext(), sendFile.getTo(), message);
                        messages.add(message);
                        try {
                            // Pauses half a second after each prepared message before the next
                            // file. An interruption is only logged and does not stop the loop.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.e(TAG, String.format("Failed to sleep thread on file: %s.", url), e);
                        }
                    }
                } catch (IOException | URISyntaxException e) {
                    // The catch sits inside the loop, so an I/O or URI failure drops only this
                    // file and the rest of the batch continues.
                    Log.e(TAG, String.format("Failed to get mime type from file: %s.", url), e);
                }
            }
        }
        // Each UploadTask receives the message id as its task id plus the message itself, whose
        // URI may point at a cache or original file.
        messages.forEach(sentMessage -> TaskExecutor
                .getInstance()
                .executeTask(new UploadTask((Activity) super.getContext(), sentMessage.getId()), Arrays.asList(sentMessage)));
        return null;
    }

    /**
     * Copies the URL's content into a cache file named after the URL's last path segment and
     * points the message at that copy, with no thumbnail. UploadTask later moves it to the GIF
     * sent directory and deletes the cached file.
     */
    private Message prepareGif(PrepareFile sendFile, String mimeType) throws IOException, URISyntaxException {
        final URL url = sendFile.getUrl();
        final String name = Uri
                .parse(url.toString())
                .getLastPathSegment();
        final File cacheFile = fileSystemService.createCacheFile(name);
        FileUtils.copyURLToFile(url, cacheFile);
        final Message message = createSendMessage(sendFile, null, mimeType);
        // Overrides the original URL set by createSendMessage, so the upload reads the cached
        // copy.
        message.setUri(cacheFile.toURI());
        // The id returned by save is put on the message, because UploadTask updates URI and state
        // by this id.
        long messageId = messageRepository.save(message);
        message.setId(messageId);
        return message;
    }

    private Message prepareImage(PrepareFile sendFile, String mimeType) throws IOException, URISyntaxException {
        final URL url = sendFile.getUrl();
        // The URL is turned into a local File, so it must name a file the app can read directly.
        final File file = new File(url.toURI());
        final String name = file.getName();
        final byte[] bitmap = BitmapUtil.createImageThumb(file, mimeType, configService.getThumbSize(), 25);

        final File internalFile;
        // The chosen thumbnail directory is how UploadTask.sendImage later decides whether the
        // full image goes to the album image directory or the sent directory.
        if (sendFile.showInAlbum()) {
            internalFile = fileSystemService.copyToThumbImageDirectory(bitmap, name);
        } else {
            internalFile = fileSystemService.copyToThumbImageSentDirectory(bitmap, name);
        }

        final Message message = createSendMessage(sendFile, internalFile.toURI(), mimeType);
        long messageId = messageRepository.save(message);
        message.setId(messageId);
        return message;
    }

    private Message prepareVideo(PrepareFile sendFile, String mimeType) throws IOException, URISyntaxException {
        final URL url = sendFile.getUrl();
        final File file = new File(url.toURI());
        final String name = file.getName();
        // The thumbnail may be null, in which case the message is saved without a thumbnail URI.
        final byte[] thumb = BitmapUtil.createVideoThumb(file.getPath(), configService.getThumbSize(), 25);
        File internalFile = null;
        if (thumb != null) {
            // The thumbnail takes the video's base name with a jpg extension, e.g. "clip.mp4"
            // becomes "clip.jpg".
            final String videoName = FilenameUtils.getBaseName(name) + ".jpg";
            if (sendFile.showInAlbum()) {
                internalFile = fileSystemService.copyToThumbVideoDirectory(thumb, videoName);
            } else {
                internalFile = fileSystemService.copyToThumbVideoSentDirectory(thumb, videoName);
            }
        }
        final Message message = createSendMessage(sendFile, internalFile != null ? internalFile.toURI() : null, mimeType);
        long messageId = messageRepository.save(message);
        message.setId(messageId);
        return message;
    }

    /**
     * Audio and documents get no thumbnail and no copy; the message keeps pointing at the original
     * URL.
     */
    private Message prepareMedia(PrepareFile sendFile, String mimeType) throws URISyntaxException {
        final Message message = createSendMessage(sendFile, null, mimeType);
        long messageId = messageRepository.save(message);
        message.setId(messageId);
        return message;
    }

    /**
     * Builds an unsaved outgoing message addressed to the PrepareFile recipient, starting in
     * PROGRESS state with progress -1 and the original URL as its URI.
     */
    private Message createSendMessage(PrepareFile sendFile, URI thumbUri, String mimeType) throws URISyntaxException {
        final Message message = new Message();
        message.setProgress(-1);
        message.setFromMe(true);
        message.setFrom(accountRepository.getJID());
        message.setTo(sendFile.getTo());
        message.setTimestamp(new Date());
        message.setThumb(thumbUri);
        message.setUri(sendFile.getUrl().toURI());
        message.setMimeType(mimeType);
        message.setText(sendFile.getComment());
        message.setState(Message.State.PROGRESS);
        message.setType(sendFile.getType());
        message.setUncompressed(sendFile.isUncompressed());

        // A fresh random receipt id pairs later receipts with this message. The expected receipt
        // count is 1 for a CHAT, otherwise the participant count of the target group, e.g. 4 for a
        // four-member count.
        final String receiptId = UUID.randomUUID().toString();
        final int receiptCount;
        if (message.getType() == Type.CHAT) {
            receiptCount = 1;
        } else {
            receiptCount = groupChatRepository.countParticipants(message.getTo(), false);
        }
        message.setReceiptId(receiptId);
        message.setReceiptCount(receiptCount);
        return message;
    }
}
