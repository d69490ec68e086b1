/*
 * A registered user picks an 800 by 600 blue PNG from the gallery on the profile tab. The gallery
 * request is answered directly with the file's URI. The UCrop screen is only created so its result
 * code and intent can go back to the tab. The test then waits until the server answers 200 for
 * this user's profile picture.
 */
package de.belvezo.messenger.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.manager.ChatManager;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 8: a picture from the gallery, cropped, becomes the profile picture on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest extends AppTest {

    private static final String ME = "4915100000071";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void galleryPictureIsCroppedAndUploaded() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Me", "Hello", false));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        File photo = folder.newFile("photo.png");
        // A solid blue 800 by 600 bitmap, written as lossless PNG, gives the cropper a readable
        // image.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The profile tab is opened only once the network connection is up.
        waitFor(NetworkManager.INSTANCE::isConnected);
        // Tab index 3 is the one holding the profile image button the test clicks.
        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(app(), TabLayoutActivity.class).putExtra("selectedTab", 3)).setup().get();
        waitFor(() -> tabs.findViewById(R.id.editProfileImageButton) != null);

        tabs.findViewById(R.id.editProfileImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent gallery = shadowOf(tabs).getNextStartedActivityForResult().intent;
        shadowOf(tabs).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(tabs).getNextStartedActivityForResult().intent;
        // Only create() is run, and the result is read from the screen right after it.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadowOf(tabs).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // A 200 status on the profile-pictures endpoint shows the upload arrived; a checked
        // exception is wrapped because the condition lambda cannot throw it.
        waitFor(() -> {
            try {
                return call("GET", "profile-pictures/" + ME, null).statusCode() == 200;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
