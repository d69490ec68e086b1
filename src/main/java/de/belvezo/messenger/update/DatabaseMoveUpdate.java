/*
 * Moves the database file from the deprecated external voice app directory into the app's standard
 * database path. isComplete and execute share lazily cached File objects, so both resolve the same
 * paths during one instance's life. The update counts as done once the old file no longer exists.
 */
package de.belvezo.messenger.update;

import android.Manifest;
import android.content.Context;

import de.belvezo.messenger.R;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class DatabaseMoveUpdate extends AbstractVoiceAppDirectoryUpdate {

    private File oldDatabaseFile;
    private File newDatabaseFile;

    public DatabaseMoveUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_50_0();
    }

    @Override
    public boolean isComplete() {
        // The new file is not checked, so the update is also complete on a device where the old
        // database was never created.
        return !getOldDatabaseFile().exists();
    }

    @Override
    public void execute() throws Exception {
        // copyFile throws on failure before the delete is reached, so the old directory is removed
        // only after a successful copy.
        FileUtils.copyFile(getOldDatabaseFile(), getNewDatabaseFile());
        // Deletes the whole "Database" directory that holds the old file, not just the file, so
        // anything else placed in it is removed too.
        FileUtils.deleteDirectory(getOldDatabaseFile().getParentFile());
    }

    @Override
    public int getDescription() {
        return R.string.move_database;
    }

    /**
     * Cached on first use; if storage was unmounted at that moment, the path points into the
     * internal directory for the rest of this instance's life.
     */
    private File getOldDatabaseFile() {
        if (oldDatabaseFile == null) {
            File databaseDirectory = new File(super.getDeprecatedExternalVoiceAppDirectory(), "Database");
            oldDatabaseFile = new File(databaseDirectory, "voiceApp.db");
        }
        return oldDatabaseFile;
    }

    private File getNewDatabaseFile() {
        if (newDatabaseFile == null) {
            newDatabaseFile = getContext().getDatabasePath("voiceApp.db");
        }
        return newDatabaseFile;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

}
