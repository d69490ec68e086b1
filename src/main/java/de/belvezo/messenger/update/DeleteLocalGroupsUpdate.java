/*
 * Removes every local group chat along with its messages, media files, profile pictures and the
 * metadata of participants who are otherwise unknown. execute runs in two passes over the
 * repositories: first all GROUP messages, then all GROUP chats. isComplete checks both
 * repositories for remaining GROUP rows. Because each message and each group is deleted one at a
 * time, a run that fails partway through leaves the rest in place. A later run then finds the
 * remaining rows and can continue.
 */
package de.belvezo.messenger.update;

import android.Manifest;
import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;

import java.net.URI;
import java.util.Arrays;

public class DeleteLocalGroupsUpdate extends AbstractUpdate {

    private GroupChatRepository groupChatRepository;
    private MessageRepository messageRepository;
    private FileSystemService fileSystemService;
    private AccountRepository accountRepository;
    private ContactRepository contactRepository;
    private MetadataRepository metadataRepository;

    /**
     * Every repository and service is fetched once from the ServiceManager singleton, so the
     * manager must be initialised before this update is constructed.
     */
    public DeleteLocalGroupsUpdate(Context context) {
        super(context);
        ServiceManager serviceManager = ServiceManager.getInstance();
        groupChatRepository = serviceManager.getGroupChatRepository();
        messageRepository = serviceManager.getMessageRepository();
        fileSystemService = serviceManager.getFileSystemService();
        accountRepository = serviceManager.getAccountRepository();
        contactRepository = serviceManager.getContactRepository();
        metadataRepository = serviceManager.getMetadataRepository();
    }

    @Override
    public Version getVersion() {
        return Version._0_90_0();
    }

    @Override
    public boolean isComplete() {
        // Both the message and the group chat repository must hold no GROUP entries; one leftover
        // in either keeps the update pending.
        return !messageRepository.exist(Type.GROUP) && !groupChatRepository.exist(Type.GROUP);
    }

    @Override
    public void execute() throws Exception {
        for (Message message : messageRepository.getAll(Type.GROUP)) {
            if (message.hasMedia()) {
                URI thumbURI = message.getThumb();
                URI mediaURI = message.getUri();

                // Thumb and media are deleted only when they are local files; a value that is
                // still a download link has nothing on disk to remove.
                if (!message.isThumbDownloadLink()) {
                    fileSystemService.delete(thumbURI);
                }
                if (!message.isMediaDownloadLink()) {
                    fileSystemService.delete(mediaURI);
                }
            }

            // Deletes this single message right after its files, so a failure on a later message
            // does not lose track of files for messages already processed.
            messageRepository.deleteMessages(Arrays.asList(message.getId()));
        }

        for (Chat chat : groupChatRepository.getAll(Type.GROUP)) {
            String groupJid = chat.getJid();
            ProfilePicture profilePicture = chat.getProfilePicture();

            if (profilePicture != null) {
                URI thumbURI = profilePicture.getThumb();
                URI uri = profilePicture.getUri();

                // Profile picture files are removed only when they were downloaded; otherwise the
                // URIs are left untouched.
                if (profilePicture.isDownloaded()) {
                    fileSystemService.delete(thumbURI);
                    fileSystemService.delete(uri);
                }
            }

            // The own JID is read again for every group; it is compared against each participant
            // so that the account's own metadata is kept.
            String me = accountRepository.getJID();
            for (String jid : groupChatRepository.getParticipantsJid(groupJid)) {
                // Metadata is deleted only for participants who are neither the account itself nor
                // a saved contact, because contacts still need their metadata after the group is
                // gone.
                if (!jid.equals(me) && !contactRepository.exist(jid)) {
                    metadataRepository.delete(jid);
                }
            }

            // Runs last so that the participant list read above is still available while it is
            // being processed.
            groupChatRepository.delete(groupJid);
        }
    }

    @Override
    public int getDescription() {
        return R.string.delete_groups;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
