/*
 * Works out the two locations where the voice app directory may have lived, for updates that move
 * data between them. Both methods fall back to the internal directory from FileSystemService when
 * external storage is not mounted. In that case they return the same path, so callers comparing
 * current and deprecated locations see no difference.
 */
package de.belvezo.messenger.update;

import android.content.Context;
import android.os.Environment;

import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;

import java.io.File;

public abstract class AbstractVoiceAppDirectoryUpdate extends AbstractUpdate {

    /**
     * Taken from the ServiceManager singleton when the object is built, so ServiceManager must be
     * ready before any subclass is constructed.
     */
    private FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();

    public AbstractVoiceAppDirectoryUpdate(Context context) {
        super(context);
    }

    /**
     * With external storage mounted, returns VOICE_APP_DIR directly under the shared external
     * storage root; otherwise returns the internal directory.
     */
    public File getCurrentVoiceAppDirectory() {
        File internalDirectory = fileSystemService.getInternalVoiceAppDirectory();

        if (isMounted()) {
            File externalExternalDirectory = Environment.getExternalStorageDirectory();
            return new File(externalExternalDirectory, FileSystemService.VOICE_APP_DIR);
        }
        return internalDirectory;
    }

    /**
     * With storage mounted, returns VOICE_APP_DIR inside the app's own external files directory,
     * which is the older location that updates move data out of.
     */
    public File getDeprecatedExternalVoiceAppDirectory() {
        File internalDirectory = fileSystemService.getInternalVoiceAppDirectory();

        if (isMounted()) {
            File externalExternalDirectory = getContext().getExternalFilesDir(null);
            return new File(externalExternalDirectory, FileSystemService.VOICE_APP_DIR);
        }
        return internalDirectory;
    }

    private boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public FileSystemService getFileSystemService() {
        return fileSystemService;
    }

}
