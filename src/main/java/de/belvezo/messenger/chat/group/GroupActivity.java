/*
 * Hosts the first step of creating a group: a ProfileImageFragment wrapping a GroupFragment,
 * seeded from the intent's picture, subject and public flag. The toolbar menu depends on the
 * fragment's public switch. Finish launches CreateGroupCoroutine at once, while forward hands
 * copied temp picture files and any earlier participants to the contacts check screen. The two
 * file fields track those copies so that Up, back and repeated forwards can delete them. The menu
 * callbacks read the sub-fragment, so they rely on it having been created in onCreate.
 */
package de.belvezo.messenger.chat.group;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;

import de.belvezo.messenger.R;
import de.belvezo.messenger.common.AbstractToolbarActivity;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.profile.ProfileImageFragment;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class GroupActivity extends AbstractToolbarActivity {

    private static final String TAG = GroupActivity.class.getSimpleName();

    private ProfileImageFragment profileImageFragment;

    /**
     * Temporary picture copies. They are deleted on Up and on back, and after new copies are
     * made.
     */
    private File tempThumbCropFile;
    private File tempCropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments for the sub-fragment; the map stays empty when the intent has no extras.
        Map<String, Serializable> args = new HashMap<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ProfilePicture profilePicture = (ProfilePicture) bundle.getSerializable("profilePicture");
            String subject = bundle.getString("subject");
            args.put("profilePicture", profilePicture);
            args.put("subject", subject);
            // The incoming picture may be the temp copy made by an earlier forward, since
            // GroupContactsActivity.back passes it back. Recording its files here lets Up, back or
            // the next forward delete them.
            if (profilePicture != null) {
                tempThumbCropFile = new File(profilePicture.getThumb());
                tempCropFile = new File(profilePicture.getUri());
            }
            boolean publicly = bundle.getBoolean("publicly");
            args.put("publicly", publicly);
        }

        profileImageFragment = ProfileImageFragment.create(GroupFragment.class, R.string.create_group, R.drawable.group, true, args);

        FragmentManager.openFragment(getSupportFragmentManager(), R.id.empty_layout, profileImageFragment);
    }

    @Override
    @LayoutRes
    public int getLayout() {
        return R.layout.layout_empty;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is chosen by the sub-fragment's switch, and GroupFragment calls
        // invalidateOptionsMenu on each toggle, so this runs again every time the switch changes.
        final GroupFragment groupFragment = (GroupFragment) profileImageFragment.getSubFragment();
        if (groupFragment.isPublicly()) {
            getMenuInflater().inflate(R.menu.menu_finish, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_forward, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final GroupFragment groupFragment = (GroupFragment) profileImageFragment.getSubFragment();

        if (item.getItemId() == android.R.id.home) {
            // Up deletes the current temp copies before closing the screen.
            deleteTempFiles();
            finish();
            return true;
        } else if (item.getItemId() == R.id.forward) {
            if (groupFragment.validate()) {
                // Participants chosen earlier come back in the intent extras; the list stays null
                // when there are no extras.
                ArrayList<String> participants = null;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    participants = extras.getStringArrayList("checkedContactsJID");
                }
                final String subject = groupFragment.getSubject();
                final boolean publicly = groupFragment.isPublicly();
                final int maxParticipants = ServiceManager.getInstance().getConfigService().getMaxParticipants();
                // The picture passed on is a fresh cache copy, or null when there is no picture or
                // copying failed.
                ActivityManager.openGroupContactsCheckActivity(this, createTempProfilePicture(profileImageFragment.getProfilePicture()),
                        subject, publicly, participants, maxParticipants);
                // This screen closes on forward; GroupContactsActivity.back reopens it with the
                // same values.
                finish();
                return true;
            }
            return false;
        } else if (item.getItemId() == R.id.finish) {
            if (groupFragment.validate()) {
                // Participants are null here, unlike GroupContactsActivity.finish, which passes
                // the checked contacts.
                CreateGroupCoroutine finishGroup = new CreateGroupCoroutine(
                        this,
                        profileImageFragment.getProfilePicture(),
                        groupFragment.getSubject(),
                        null,
                        groupFragment.isPublicly()
                );
                CoroutineManager.INSTANCE.launch(finishGroup);
                return true;
            }
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Temp files are deleted after the default back handling, the same as on Up.
        super.onBackPressed();
        deleteTempFiles();
    }

    /**
     * Copies the picture files into the app's cache directory.
     * The copies are removed by {@link GroupActivity#deleteTempFiles()}.
     **/
    private ProfilePicture createTempProfilePicture(ProfilePicture profilePicture) {
        // Earlier copies are removed after copying, so repeated forwards do not pile up files in
        // the cache. They may be the source files of the picture itself.
        File oldThumbFile = tempThumbCropFile;
        // Both fields are cleared before copying. When there is no picture, deleteStaleFiles then
        // compares against null and removes both old copies.
        File oldCropFile = tempCropFile;
        tempThumbCropFile = null;
        tempCropFile = null;
        if (profilePicture != null) {
            FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();

            File thumbFile = new File(profilePicture.getThumb());
            File imageFile = new File(profilePicture.getUri());

            try {
                // Each copy is requested under its file name with a "temp_" prefix; for example,
                // a.jpg becomes temp_a.jpg.
                tempThumbCropFile = fileSystemService.copyToCacheDirectory(thumbFile, "temp_" + thumbFile.getName());
                tempCropFile = fileSystemService.copyToCacheDirectory(imageFile, "temp_" + imageFile.getName());

                ProfilePicture updatedProfilePicture = new ProfilePicture();

                // For content Uris, use 'file://' instead of 'content://'.
                updatedProfilePicture.setThumb(tempThumbCropFile.toURI());
                updatedProfilePicture.setUri(tempCropFile.toURI());
                updatedProfilePicture.setMimeType(profilePicture.getMimeType());

                // Old copies are removed only after both new copies exist, because they may be the
                // very files that were just copied from.
                deleteStaleFiles(oldThumbFile, oldCropFile);
                return updatedProfilePicture;
            } catch (IOException e) {
                Timber.tag(TAG).e(e, "Failed to copy to cache directory.");
            }
        }
        deleteStaleFiles(oldThumbFile, oldCropFile);
        return null;
    }

    /**
     * Deletes each given file unless it is null or equals one of the current temp copies, so a
     * file still in use survives.
     */
    private void deleteStaleFiles(File... oldFiles) {
        for (File oldFile : oldFiles) {
            if (oldFile != null && !oldFile.equals(tempThumbCropFile) && !oldFile.equals(tempCropFile)) {
                oldFile.delete();
            }
        }
    }

    /**
     * Removes the files the fields point at; the fields themselves stay set.
     */
    private void deleteTempFiles() {
        if (tempThumbCropFile != null) {
            tempThumbCropFile.delete();
        }
        if (tempCropFile != null) {
            tempCropFile.delete();
        }
    }

}
