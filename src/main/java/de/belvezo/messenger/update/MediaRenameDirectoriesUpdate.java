/*
 * Renames the media subdirectories so that each carries the VOICE_APP_DIR prefix followed by a
 * space. It also moves each old thumb folder, named THUMB_DIR with its dots removed, to THUMB_DIR
 * itself. After each move, execute rewrites the stored message URIs from the old directory URI to
 * the new one. isComplete walks the same subdirectories and looks for anything left over: a name
 * without the prefix, a message URI still pointing at the unprefixed or old thumb directory, or an
 * old thumb folder on disk.
 */
package de.belvezo.messenger.update;

import android.Manifest;
import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.UriUtil;

import java.io.File;

public class MediaRenameDirectoriesUpdate extends AbstractUpdate {

    private final FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();
    private final MessageRepository messageRepository = ServiceManager.getInstance().getMessageRepository();

    public MediaRenameDirectoriesUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_50_0();
    }

    @Override
    public boolean isComplete() {
        // listFiles returns null when the media directory is missing or unreadable, which is
        // treated as nothing left to rename.
        File files[] = fileSystemService.getMediaDirectory().listFiles();

        if (files == null) {
            return true;
        }

        for (File file : files) {
            // Plain files in the media directory are ignored by both isComplete and execute.
            if (!file.isDirectory()) {
                continue;
            }

            String name = file.getName();
            if (!name.startsWith(FileSystemService.VOICE_APP_DIR)) {
                return false;
            }

            // Checks for messages still pointing at the unprefixed name of this directory, so a
            // renamed folder whose database rows were not updated keeps the update pending.
            if (messageRepository.existURI(UriUtil.createDirectoryURI(createOldVoiceAppMediaSubDirectory(file)))) {
                return false;
            }

            File oldThumbDirectory = createOldThumbDirectory(file);
            if (oldThumbDirectory.exists()) {
                return false;
            }

            // The old thumb folder may already be gone while message URIs still reference it; that
            // also keeps the update pending.
            if (messageRepository.existURI(UriUtil.createDirectoryURI(oldThumbDirectory))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prefixes media subdirectories with {@value FileSystemService#VOICE_APP_DIR}, moves old thumb
     * directories to {@link FileSystemService#THUMB_DIR} and updates the stored message URIs.
     */
    @Override
    public void execute() throws Exception {
        for (File mediaSubDirectory : fileSystemService.getMediaDirectory().listFiles()) {
            if (!mediaSubDirectory.isDirectory()) {
                continue;
            }

            String name = mediaSubDirectory.getName();
            // Strips an existing prefix before adding it again, so an already prefixed directory
            // maps to itself instead of gaining a second prefix.
            File newMediaSubDirectory = createVoiceAppMediaSubDirectory(mediaSubDirectory);

            if (!name.startsWith(FileSystemService.VOICE_APP_DIR)) {
                // The File object keeps the old path after renameTo, so the steps below use
                // newMediaSubDirectory for anything on disk.
                mediaSubDirectory.renameTo(newMediaSubDirectory);
            }

            // Derived from the name by removing the prefix, so for a directory named "P Images" or
            // "Images" with prefix P both map old "Images" to new "P Images".
            File oldMediaSubDirectory = new File(mediaSubDirectory.getParent(), name.replace(FileSystemService.VOICE_APP_DIR + " ", ""));
            // Runs even for directories that were already prefixed, so database rows left behind
            // by an earlier interrupted run are still corrected.
            messageRepository.updateThumbAndURIs(
                    UriUtil.createDirectoryURI(oldMediaSubDirectory),
                    UriUtil.createDirectoryURI(newMediaSubDirectory));

            // Looked up inside the renamed directory, because the thumb folder moved along with
            // its parent.
            File oldThumbDirectory = createOldThumbDirectory(newMediaSubDirectory);
            File newThumbDirectory = new File(newMediaSubDirectory, FileSystemService.THUMB_DIR);

            if (oldThumbDirectory.exists()) {
                oldThumbDirectory.renameTo(newThumbDirectory);
            }

            // Runs whether or not the folder existed, so URIs that still name the old thumb folder
            // are rewritten after it was moved.
            messageRepository.updateThumbAndURIs(
                    UriUtil.createDirectoryURI(oldThumbDirectory),
                    UriUtil.createDirectoryURI(newThumbDirectory));
        }
    }

    private File createOldVoiceAppMediaSubDirectory(File file) {
        return new File(file.getParent(), file.getName().replace(FileSystemService.VOICE_APP_DIR + " ", ""));
    }

    private File createVoiceAppMediaSubDirectory(File file) {
        // Removes the prefix first, then formats prefix, space and remaining name, which keeps the
        // result the same for prefixed and unprefixed input.
        return new File(file.getParent(), String.format("%s %s", FileSystemService.VOICE_APP_DIR, file.getName().replace(FileSystemService.VOICE_APP_DIR + " ", "")));
    }

    private File createOldThumbDirectory(File file) {
        // The old thumb folder name is THUMB_DIR with every '.' removed.
        return new File(file, FileSystemService.THUMB_DIR.replace(".", ""));
    }

    @Override
    public int getDescription() {
        return R.string.rename_dirs;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
