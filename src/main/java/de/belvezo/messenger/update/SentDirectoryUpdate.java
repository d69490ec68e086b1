/*
 * Moves files of messages sent from the own JID into the sent directories handled by
 * FileSystemService. The target directory depends on the MIME type: images and videos move both
 * thumb and media, audio moves only the media file. For each file the message row is pointed at
 * the copy before the original is deleted. If a run is interrupted, the database therefore never
 * refers to a file that was already removed. Messages of other MIME types are left as they are.
 */
package de.belvezo.messenger.update;

import android.Manifest;
import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.MessageRepository;

import java.io.File;
import java.net.URI;
import java.util.Collection;

public class SentDirectoryUpdate extends AbstractUpdate {

    private final FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();
    private final MessageRepository messageRepository = ServiceManager.getInstance().getMessageRepository();
    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();

    public SentDirectoryUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_91_0();
    }

    @Override
    public boolean isComplete() {
        // Complete once no message of the own JID has a thumb or URI outside SENT_DIR.
        return !messageRepository.existURI(accountRepository.getJID(), FileSystemService.SENT_DIR);
    }

    @Override
    public void execute() throws Exception {
        // Returns the same selection of messages that isComplete tests for, so each run works on
        // exactly what keeps the update pending.
        Collection<Message> messages = messageRepository.getMessagesWithURI(accountRepository.getJID(), FileSystemService.SENT_DIR);

        for (Message message : messages) {
            URI thumbURI = message.getThumb();
            URI uri = message.getUri();
            long id = message.getId();
            String mimeType = message.getMimeType();

            if (MimeType.isImage(mimeType)) {
                // Both paths are built from the stored file URIs; a missing file is skipped below
                // rather than copied.
                File thumbFile = new File(thumbURI);
                File uriFile = new File(uri);

                if (thumbFile.exists()) {
                    File copiedThumbFile = fileSystemService.copyToThumbImageSentDirectory(thumbFile);
                    // The stored thumb is switched to the copy before the original is deleted, so
                    // the row always names an existing file.
                    messageRepository.updateThumb(id, copiedThumbFile.toURI());
                    // The delete result is not checked, so an original that cannot be removed
                    // stays on disk while the row already points at the copy.
                    thumbFile.delete();
                }

                if (uriFile.exists()) {
                    // The copy keeps the original file name, unlike the thumb copy, which gets no
                    // name argument.
                    File copiedUriFile = fileSystemService.copyToImageSentDirectory(uriFile, uriFile.getName());
                    messageRepository.updateURI(id, copiedUriFile.toURI());
                    uriFile.delete();
                }

                // Skips the audio and video checks once an image has been handled.
                continue;
            }

            // Audio messages have no thumb moved; only the media file is copied.
            if (MimeType.isAudio(mimeType)) {
                File uriFile = new File(uri);

                if (uriFile.exists()) {
                    File copiedUriFile = fileSystemService.copyToAudioSentDirectory(uriFile, uriFile.getName());
                    messageRepository.updateURI(id, copiedUriFile.toURI());
                    uriFile.delete();
                }

                continue;
            }

            // Video follows the same copy, update and delete order as images, using the video sent
            // directories.
            if (MimeType.isVideo(mimeType)) {
                File thumbFile = new File(thumbURI);
                File uriFile = new File(uri);

                if (thumbFile.exists()) {
                    File copiedThumbFile = fileSystemService.copyToThumbVideoSentDirectory(thumbFile);
                    messageRepository.updateThumb(id, copiedThumbFile.toURI());
                    thumbFile.delete();
                }

                if (uriFile.exists()) {
                    File copiedUriFile = fileSystemService.copyToVideoSentDirectory(uriFile, uriFile.getName());
                    messageRepository.updateURI(id, copiedUriFile.toURI());
                    uriFile.delete();
                }
            }
        }
    }

    @Override
    public int getDescription() {
        return R.string.create_sent_dirs;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
