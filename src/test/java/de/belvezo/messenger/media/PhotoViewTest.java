/*
 * Covers both ways of opening the photo viewer. The first test saves a 64 by 48 red PNG, opens it
 * by file URI through ActivityManager and builds the viewer from the recorded intent. It checks
 * the shown bitmap's size and centre pixel. The second test opens PNG bytes under a file name and
 * presses share. The send intent inside the started intent must carry a content URI with a read
 * grant, and reading that URI must give the original bytes.
 */
package de.belvezo.messenger.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import de.belvezo.messenger.media.photo.ImageStyle;
import de.belvezo.messenger.media.photo.PhotoViewActivity;
import de.belvezo.messenger.util.ActivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opening an image: the app starts the photo viewer with the image's URI, and the viewer shows
 * that image.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void photoViewerShowsTheOpenedImage() throws Exception {
        File file = folder.newFile("photo.png");
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Every pixel is filled, so the centre pixel checked later must be red.
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityManager.openPhotoViewActivity(chat, Uri.fromFile(file), ImageStyle.DEFAULT, null);
        // Robolectric records the start instead of launching the activity, so the viewer is built
        // from this intent.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), started.getComponent().getClassName());

        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, started).setup().get();
        ImageView photoView = viewer.findViewById(R.id.photo_view);
        // The cast fails the test unless the viewer shows a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
        // PNG is lossless, so the red read back is exact, at the centre (32, 24).
        assertEquals(Color.RED, shown.getPixel(32, 24));
    }

    /** A picture opened from its bytes (a profile picture) is shared as a content URI that other apps may read. */
    @Test
    public void imageOpenedFromBytesIsSharedThroughTheAppsProvider() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The pixels do not matter; only the encoded bytes are compared at the end.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        Activity profile = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityManager.openPhotoViewActivity(profile, "picture.png", png.toByteArray(), ImageStyle.CIRCLE, null);
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.share);

        // The started intent carries the actual send intent under EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Without this flag, a receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the resolver and comparing byte for byte shows the shared content is the
        // original PNG, not a re-encoded copy.
        try (InputStream in = viewer.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
    }
}
