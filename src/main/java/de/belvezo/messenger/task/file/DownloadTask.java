/*
 * Downloads a received message's media file, and its thumbnail when that is a remote link, into
 * new local files chosen by MIME type. Each state change is recorded in the repository and the
 * message is broadcast. doInBackground works out file names and target files, then receiveFile
 * saves the message if needed, creates empty files and starts the downloads through
 * MessageManager. The two inner listeners finish the work: they set the local URIs or the ERROR
 * state, report progress, and on media completion delete the remote copies. Progress is split so
 * that a thumbnail fills 0–50 and the media 50–100 when both are present.
 */
package de.belvezo.messenger.task.file;

import android.app.Activity;
import android.util.Log;

import de.belvezo.messenger.VoiceAppApplication;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.AlbumService;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.task.CancelableTransferTask;
import de.belvezo.messenger.task.http.CancelableTransferRequestImpl;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.PathUtil;
import de.belvezo.messenger.util.Settings;
import de.belvezo.messenger.xmpp.listener.FileTransferListener;
import de.belvezo.messenger.xmpp.manager.MessageManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class DownloadTask extends CancelableTransferTask<Message, Void> {
    private static final String TAG = "DownloadTask";

    private AlbumService albumService;
    private FileSystemService fileSystemService;

    private Message message;
    /**
     * Set only for parts given as download links; after the media completes, each non-null one is
     * deleted remotely.
     */
    private URI thumbRemoteURI, remoteURI;

    /**
     * True when the message already held ERROR at the start, which makes isDownloadable ignore the
     * auto-download setting.
     */
    private boolean repeat;

    public DownloadTask(Activity context) {
        super(context);

        this.albumService = ServiceManager.getInstance().getAlbumService();
        this.fileSystemService = ServiceManager.getInstance().getFileSystemService();
        this.thumbRemoteURI = null;
        this.remoteURI = null;
    }

    @Override
    protected Void doInBackground(Message... params) {
        // Only the first message passed is used.
        message = params[0];

        // A fully downloaded message is just marked DELIVERED and broadcast; no files are created.
        if (message.isCompleteDownloaded()) {
            messageRepository.updateState(message.getId(), Message.State.DELIVERED);
            message.setState(Message.State.DELIVERED);
            BroadcastManager.sendUpdateMessage(getContext(), message);
            return null;
        }

        repeat = Message.State.contains(message.getState(), Message.State.ERROR);

        // Resolve remote and local media and thumb files.
        File thumbFile = null;
        String thumbFileName = null;

        // A thumb link yields a remote URI and a name for a new local file; a local thumb path is
        // used as the target file itself.
        if (message.hasThumb()) {
            if (message.isThumbDownloadLink()) {
                thumbFileName = PathUtil.getFileName(message.getThumb());
                thumbRemoteURI = message.getThumb();
            } else {
                thumbFile = new File(message.getThumb());
                thumbFileName = thumbFile.getName();
            }
        }

        String mediaFileName;
        final URI uri = message.getUri();
        // Without a media URI nothing is downloaded and the message state is left unchanged.
        if (uri == null) {
            Log.e(TAG, String.format("Media URI is null, message: %s.", message));
            return null;
        }

        if (message.isMediaDownloadLink()) {
            mediaFileName = PathUtil.getFileName(uri);
            remoteURI = message.getUri();
        } else {
            mediaFileName = new File(message.getUri()).getName();
        }

        // Detect file receive process by MIME Type.
        final String mimeType = message.getMimeType();
        // GIF is tested before image, so a GIF never takes the image branch and gets no thumb
        // file.
        if (MimeType.isGif(mimeType)) {
            receiveFile(message, null, fileSystemService.createUniqueGifFile(mediaFileName));
        } else if (MimeType.isImage(mimeType)) {
            // Unlike the video branch, an image gets a thumb target even when the message has no
            // thumb name.
            if (thumbFile == null) {
                thumbFile = fileSystemService.createUniqueImageThumbFile(thumbFileName);
            }
            receiveFile(message, thumbFile, fileSystemService.createUniqueImageFile(mediaFileName));
        } else if (MimeType.isAudio(mimeType)) {
            receiveFile(message, null, fileSystemService.createUniqueAudioFile(mediaFileName));
        } else if (MimeType.isVideo(mimeType)) {
            if (thumbFile == null && thumbFileName != null) {
                thumbFile = fileSystemService.createUniqueVideoThumbFile(thumbFileName);
            }
            receiveFile(message, thumbFile, fileSystemService.createUniqueVideoFile(mediaFileName));
        } else {
            receiveFile(message, null, fileSystemService.createUniqueDocumentFile(mediaFileName));
        }

        return null;
    }

    private void receiveFile(Message message, File thumbFile, File mediaFile) {
        long messageId = message.getId();
        // An id of -1 marks an unsaved message; it is saved first so that the repository updates
        // below and the listeners have a row id.
        if (messageId == -1) {
            messageId = messageRepository.save(message);
            message.setId(messageId);
        }
        // The task id becomes the message id, which TaskExecutor's findById and cancel by id
        // compare against.
        super.setId(String.valueOf(messageId));

        // Create empty files.
        try {
            fileSystemService.touch(thumbFile);
            fileSystemService.touch(mediaFile);
        } catch (IOException e) {
            // If either empty file cannot be created, the message is stored and broadcast as ERROR
            // and no download starts.
            Log.e(TAG, "Failed to create empty file.", e);
            message.setState(Message.State.ERROR);
            messageRepository.updateState(messageId, message.getState());
            BroadcastManager.sendUpdateMessage(getContext(), message);
            return;
        }

        // Set message in progress.
        message.setState(Message.State.PROGRESS);
        BroadcastManager.sendUpdateMessage(getContext(), message);


        if (message.isThumbDownloadLink() && thumbFile != null) {
            URI thumbURL = message.getThumb();
            ThumbDownloadListener listener = new ThumbDownloadListener(thumbFile);

            // The callback hands back the transfer call, wrapped as the cancel target; if the
            // media download starts too, its call replaces this one.
            MessageManager.INSTANCE.downloadFile(thumbURL, thumbFile, listener, call -> {
                super.setCancelableListener(new CancelableTransferRequestImpl<>(call));
                return null;
            });
        }

        // A media file given as a local path needs no download, so only the thumb transfer, if
        // any, runs.
        if (!message.isMediaDownloadLink()) {
            return;
        }

        // Download files by configuration and context.
        if (isBackground()) {
            message.setState(Message.State.UNREAD);
            BroadcastManager.sendUpdateMessage(getContext(), message);
        } else if (!isCancelled() && isDownloadable(message.getState())) {
            // Start the download unless the message is in error state.
            if (message.getState() != Message.State.ERROR) {
                URI mediaURL = message.getUri();
                FileDownloadListener listener = new FileDownloadListener(mediaFile);

                MessageManager.INSTANCE.downloadFile(mediaURL, mediaFile, listener, call -> {
                    super.setCancelableListener(new CancelableTransferRequestImpl<>(call));
                    return null;
                });
            }
        } else {
            // Reached when the task was cancelled or the download is not allowed, for example when
            // repeat is false and auto-download is off; the message is stored and broadcast as
            // ERROR.
            message.setState(Message.State.ERROR);
            messageRepository.updateState(messageId, message.getState());
            BroadcastManager.sendUpdateMessage(getContext(), message);
        }
    }

    private boolean isDownloadable(Message.State state) {
        // A retry of a failed message always downloads; otherwise auto-download must be on and the
        // state must not be an error.
        if (repeat) {
            return true;
        }
        return Settings.Companion.getAutoDownload(getContext()) && !Message.State.isError(state);
    }

    private boolean isBackground() {
        return ((VoiceAppApplication) getContext().getApplicationContext()).isBackground();
    }

    /**
     * Handles the thumb transfer: completion stores the local thumb URI, and failure marks the
     * whole message ERROR and deletes the partial file.
     */
    private class ThumbDownloadListener implements FileTransferListener {
        private File thumbTargetFile;

        public ThumbDownloadListener(File thumbTargetFile) {
            this.thumbTargetFile = thumbTargetFile;
        }

        @Override
        public void complete() {
            message.setThumb(thumbTargetFile.toURI());
            messageRepository.updateThumb(message.getId(), message.getThumb());

            BroadcastManager.sendUpdateMessage(getContext(), message);
        }

        @Override
        public void error(String ex) {
            Log.e(TAG, String.format("Failed to download thumb file: %s, from: %s.", message.getThumb(), message.getFrom()));

            message.setState(Message.State.ERROR);
            messageRepository.updateState(message.getId(), message.getState());

            // If a file is created (failed download) delete it.
            if (thumbTargetFile.exists()) {
                thumbTargetFile.delete();
            }

            BroadcastManager.sendUpdateMessage(getContext(), message);
        }

        @Override
        public void progress(int percent) {
            if (message.isMediaDownloadLink()) {
                // With media still to download, the thumb fills the first half: 80% is reported as
                // 40.
                percent = percent / 2;
            }
            updateProgress(percent, message);
        }
    }

    private class FileDownloadListener implements FileTransferListener {
        private File targetFile;

        public FileDownloadListener(File targetFile) {
            this.targetFile = targetFile;
        }

        @Override
        public void complete() {
            // Mark the message as delivered.
            message.setState(Message.State.DELIVERED);
            // The local URI is stored first; saveInAlbum reads it and may replace it with the
            // album URI.
            message.setUri(targetFile.toURI());
            messageRepository.updateState(message.getId(), message.getState());
            messageRepository.updateURI(message.getId(), targetFile.toURI());

            final String mimeType = message.getMimeType();
            // && binds before ||, so non-GIF images and all videos go to the album.
            if (MimeType.isImage(mimeType) && !MimeType.isGif(mimeType) || MimeType.isVideo(mimeType)) {
                this.saveInAlbum();
            }

            BroadcastManager.sendUpdateMessage(getContext(), message);

            // Remote copies are deleted only after the message has been broadcast as delivered.
            if (thumbRemoteURI != null) {
                MessageManager.INSTANCE.deleteFile(message.isGroupMessage(), thumbRemoteURI);
            }
            if (remoteURI != null) {
                MessageManager.INSTANCE.deleteFile(message.isGroupMessage(), remoteURI);
            }
        }

        private void saveInAlbum() {
            URI albumUri = albumService.save(new File(message.getUri()), message.getMimeType(), true);
            // A null album URI keeps the local file URI.
            if (albumUri != null) {
                message.setUri(albumUri);
                messageRepository.updateURI(message.getId(), albumUri);
            }
        }

        @Override
        public void error(String ex) {
            Log.e(TAG, String.format("Failed to download file: %s, from: %s.", message.getUri(), message.getFrom()));

            message.setState(Message.State.ERROR);
            messageRepository.updateState(message.getId(), message.getState());
            BroadcastManager.sendUpdateMessage(getContext(), message);

            // If a file is created (failed download) delete it.
            if (targetFile.exists()) {
                targetFile.delete();
            }
        }

        @Override
        public void progress(int percent) {
            if (message.hasThumb()) {
                // With a thumb present, the media fills the second half: 40% is reported as 70.
                // This includes a thumb given as a local path, whose 0–50 range is never reported.
                percent = 50 + (percent / 2);
            }
            updateProgress(percent, message);
        }
    }
}
