/*
 * Uploads one prepared outgoing Message, keeping its stored URI, state and progress in step
 * through the repository and broadcasts. doInBackground decides whether to compress, then
 * dispatches by MIME type to a send method that copies the file into the matching app directory
 * and updates the URI. Every send method ends in sendFile, which optionally compresses through a
 * cache file and then calls uploadFile to hand the message to MessageManager. Both inner listeners
 * report progress on one 0–100 scale, with compression filling the first half and the upload the
 * second when a compressor is used. The message field is set in doInBackground and read by
 * uploadFile and UploadListener.
 */
package de.belvezo.messenger.task.file;

import android.app.Activity;
import android.util.Log;

import de.belvezo.messenger.media.Quality;
import de.belvezo.messenger.media.compress.CompressListener;
import de.belvezo.messenger.media.compress.CompressQuality;
import de.belvezo.messenger.media.compress.Compressor;
import de.belvezo.messenger.media.compress.CompressorFactory;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.AlbumService;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.task.CancelableTransferTask;
import de.belvezo.messenger.task.http.CancelableTransferRequestImpl;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.xmpp.listener.FileTransferListener;
import de.belvezo.messenger.xmpp.manager.MessageManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

public class UploadTask extends CancelableTransferTask<Message, Void> {

    private static final String TAG = UploadTask.class.getSimpleName();

    private FileSystemService fileSystemService;
    private AlbumService albumService;
    private Message message;
    /**
     * Null means no compression; set in doInBackground and read by sendFile and
     * UploadListener.progress to scale progress.
     */
    private Compressor compressor;
    private CompressQuality quality;

    public UploadTask(Activity activity, long messageId) {
        super(activity);
        fileSystemService = ServiceManager.getInstance().getFileSystemService();
        albumService = ServiceManager.getInstance().getAlbumService();
        quality = CompressQuality.get(Quality.MEDIUM);
        // The id is set here so the task is identifiable before it runs; doInBackground sets it
        // again from the message.
        setId(String.valueOf(messageId));
    }

    @Override
    protected Void doInBackground(Message... messages) {
        // Only the first message is used, even if more are passed.
        this.message = messages[0];
        final String mimeType = message.getMimeType();
        super.setId(String.valueOf(message.getId()));
        final File file = new File(message.getUri());
        try {
            try {
                // Messages flagged uncompressed skip compression entirely.
                if (!message.isUncompressed()) {
                    this.compressor = CompressorFactory.getCompressor(file);
                    // A file already compressed at the target quality clears the compressor, so it
                    // is uploaded as is and upload progress is not halved.
                    if (this.compressor != null && this.compressor.isCompressed(file, quality)) {
                        this.compressor = null;
                    }
                }

                // The GIF test precedes the image test, and any type that is not GIF, image, audio
                // or video is sent as a document.
                if (MimeType.isGif(mimeType)) {
                    sendGif(message);
                } else if (MimeType.isImage(mimeType)) {
                    sendImage(message);
                } else if (MimeType.isAudio(mimeType)) {
                    sendAudio(message);
                } else if (MimeType.isVideo(mimeType)) {
                    sendVideo(message);
                } else {
                    sendDocument(message);
                }
            } catch (IOException | NullPointerException e) {
                updateMessageState(message, Message.State.ERROR);
                Log.e(TAG, String.format("Failed to upload file: %s", file.getAbsolutePath()), e);
            }
        } finally {
            // The file here is the message's URI from before any copy, so a cached source such as
            // the GIF copy made by FilesPrepareTask is deleted whatever the outcome.
            if (fileSystemService.existInCache(file)) {
                file.delete();
            }
        }
        return null;
    }

    private void sendGif(Message message) throws IOException {
        final File file = new File(message.getUri());
        // The copy is skipped when the file already lies in the GIF sent directory, so a repeated
        // upload does not duplicate it.
        if (!fileSystemService.existInGifSentDirectory(file)) {
            File internal = fileSystemService.copyToGifSentDirectory(file);
            updateMessageURI(message, internal);
        }
        sendFile(message);
    }

    private void sendImage(Message message) throws IOException {
        final File thumb = new File(message.getThumb());
        final File internal = new File(message.getUri());
        // A thumbnail in the album thumbnail directory means the image was meant for the album.
        // The full image is then copied to the image directory and registered with the album
        // service, and the album URI is preferred over the copied file. Otherwise the image goes
        // to the sent directory.
        if (fileSystemService.existInThumbImageDirectory(thumb)) {
            if (!fileSystemService.existInImageDirectory(internal)) {
                File copy = fileSystemService.copyToImageDirectory(internal);
                URI uri = albumService.save(copy, message.getMimeType(), true);
                if (uri != null) {
                    updateMessageURI(message, uri);
                } else {
                    updateMessageURI(message, copy);
                }
            }
        } else {
            if (!fileSystemService.existInImageSentDirectory(internal)) {
                File copy = fileSystemService.copyToImageSentDirectory(internal);
                updateMessageURI(message, copy);
            }
        }

        sendFile(message);
    }


    public void sendVideo(Message message) throws IOException {
        final File thumb = new File(message.getThumb());
        final File internal = new File(message.getUri());
        // Same album-or-sent decision as sendImage, driven by which thumbnail directory holds the
        // video's thumbnail.
        if (fileSystemService.existInThumbVideoDirectory(thumb)) {
            if (!fileSystemService.existInVideoDirectory(internal)) {
                File copy = fileSystemService.copyToVideoDirectory(internal);
                URI uri = albumService.save(copy, message.getMimeType(), true);
                if (uri != null) {
                    updateMessageURI(message, uri);
                } else {
                    updateMessageURI(message, copy);
                }
            }
        } else {
            if (!fileSystemService.existInVideoSentDirectory(internal)) {
                File copy = fileSystemService.copyToVideoSentDirectory(internal);
                updateMessageURI(message, copy);
            }
        }

        sendFile(message);
    }

    private void sendAudio(Message message) throws IOException {
        final File internal = new File(message.getUri());
        if (!fileSystemService.existInAudioSentDirectory(internal)) {
            File copy = fileSystemService.copyToAudioSentDirectory(internal);
            updateMessageURI(message, copy);
        }
        sendFile(message);
    }

    private void sendDocument(Message message) throws IOException {
        final File internal = new File(message.getUri());
        if (!fileSystemService.existInDocumentSentDirectory(internal)) {
            File copy = fileSystemService.copyToDocumentsSentDirectory(internal);
            updateMessageURI(message, copy);
        }
        sendFile(message);
    }

    private void updateMessageURI(Message message, File file) {
        updateMessageURI(message, file.toURI());
    }

    /**
     * Persists the URI first, then updates the in-memory message, then broadcasts, so receivers
     * get the new location.
     */
    private void updateMessageURI(Message message, URI uri) {
        messageRepository.updateURI(message.getId(), uri);
        message.setUri(uri);
        BroadcastManager.sendUpdateMessage(getContext(), message);
    }

    private void sendFile(Message message) {
        if (isCancelled()) {
            updateMessageState(message, Message.State.ERROR);
            return;
        }
        // Compression writes into a cache file named like the target, copies the result back over
        // the target preserving its date, and always deletes the cache file. If compress returns
        // false, the original file is uploaded uncompressed; if the copy back fails, the message
        // is marked ERROR and nothing is uploaded.
        if (compressor != null) {
            File targetFile = new File(message.getUri());
            CompressMessageListener compressMessageListener = new CompressMessageListener(message);
            // Registering the compress listener lets cancelling the task reach compression;
            // uploadFile replaces it with the upload request.
            super.setCancelableListener(compressMessageListener);
            File cacheFile = fileSystemService.createCacheFile(targetFile.getName());
            if (compressor.compress(targetFile, cacheFile, quality, true, compressMessageListener)) {
                try {
                    FileUtils.copyFile(cacheFile, targetFile, true);
                } catch (IOException e) {
                    Log.e(TAG, String.format("Failed to copy compressed file %s to %s.", cacheFile.getAbsolutePath(), targetFile.getAbsolutePath()), e);
                    updateMessageState(message, Message.State.ERROR);
                    return;
                } finally {
                    if (cacheFile != null) {
                        cacheFile.delete();
                    }
                }
            } else if (cacheFile != null) {
                cacheFile.delete();
            }
        }
        uploadFile();
    }

    private void uploadFile() {
        if (isCancelled()) {
            updateMessageState(message, Message.State.ERROR);
            return;
        }
        if (!isCancelled()) {
            UploadListener uploadListener = new UploadListener();
            // MessageManager passes its call back, and wrapping it as the cancelable listener lets
            // cancelling the task cancel the running transfer.
            MessageManager.INSTANCE.sendFile(message, uploadListener, call -> {
                super.setCancelableListener(new CancelableTransferRequestImpl<>(call));
                return null;
            });
        }
    }

    /**
     * Updates memory, repository and broadcast together so the UI and stored state agree.
     */
    private void updateMessageState(Message message, Message.State state) {
        message.setState(state);
        messageRepository.updateState(message.getId(), state);
        BroadcastManager.sendUpdateMessage(getContext(), message);
    }

    private class UploadListener implements FileTransferListener {

        @Override
        public void complete() {
            String receiptId = message.getReceiptId();
            // Marks DELIVERED only when a receipt id exists and the stored state is not already
            // RECEIPTED, so an earlier receipt is never downgraded.
            if (receiptId != null && messageRepository.findMessageState(receiptId) != Message.State.RECEIPTED) {
                updateMessageState(message, Message.State.DELIVERED);
            }
        }

        @Override
        public void error(String errorMessage) {
            // Progress is reset to 0 before the ERROR state is stored and broadcast.
            message.setProgress(0);
            updateMessageState(message, Message.State.ERROR);
            Log.e(TAG, String.format("Error occurs: %s", errorMessage));
        }

        @Override
        public void progress(int progress) {
            if (UploadTask.this.compressor != null) {
                // With a compressor, upload progress maps onto the second half, e.g. 40 becomes 50
                // + 20 = 70.
                progress = 50 + progress / 2;
            }
            updateProgress(progress, message);
        }
    }

    /**
     * Compression progress fills the first half, e.g. 60 becomes 30. onComplete does nothing
     * because sendFile continues with the upload once compress returns.
     */
    private class CompressMessageListener implements CompressListener {
        private Message message;

        public CompressMessageListener(Message message) {
            this.message = message;
        }

        @Override
        public void onProgress(int progress) {
            updateProgress(progress / 2, message);
        }

        @Override
        public void onComplete() {

        }

        @Override
        public boolean isCanceled() {
            return UploadTask.this.isCancelled();
        }

        @Override
        public void cancel() {
            // Cancelling compression is handled as an error with no throwable, which marks the
            // message ERROR.
            onError(null);
        }

        @Override
        public void onError(Throwable t) {
            Log.e(TAG, String.format("Failed to compress file, message - Id: %d.", message.getId()), t);
            message.setProgress(0);
            updateMessageState(message, Message.State.ERROR);
        }
    }
}
