/*
 * A fake media store provider, registered under the "media" authority, holds one PNG row in its
 * images table. The chat's attachment button opens MediaPickerActivity, an album row opens
 * MediaActivity, and there an image row and the send button produce a result. Each screen is built
 * from the intent the previous one started for a result. Results are passed back with
 * receiveResult, first album to picker, then picker to chat. The tap helper sends a down and up
 * touch at a row's centre. The test ends once the server has pushed a message whose uriPath ends
 * in beach.png to Ben.
 */
package de.belvezo.messenger.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.List;


/**
 * The attachment button of a chat opens the picker; the image tab lists the albums of the
 * device's media store, an album lists its images, a tapped image is selected and the send button
 * hands it back to the chat, which uploads it to the other user. A picker left with Back keeps no
 * selection for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest extends ServerTest {

    /**
     * Ben's bare number: it is passed as is to user and sentTo, and with DOMAIN appended it
     * becomes the chat address.
     */
    private static final String BEN = "4915100000002";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void imagePickedFromAnAlbumIsSentToTheChat() throws Exception {
        user(BEN, "Ben");
        Chat ben = ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
        // Registers FakeMediaStore for the "media" authority, so resolver calls on MediaStore URIs
        // such as Images.Media.EXTERNAL_CONTENT_URI reach its SQLite tables.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        File beach = png(folder.newFile("beach.png"));
        ContentValues row = new ContentValues();
        row.put(Images.Media.BUCKET_DISPLAY_NAME, "Holidays");
        row.put(Images.Media.DISPLAY_NAME, "beach.png");
        row.put(Images.Media.MIME_TYPE, "image/png");
        row.put(Images.Media.SIZE, beach.length());
        row.put(Images.Media.DATE_ADDED, 1000);
        // DATA holds the absolute path, which FakeMediaStore.openFile later reads back to open the
        // file.
        row.put(Images.Media.DATA, beach.getAbsolutePath());
        app.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, row);

        Intent open = new Intent(app, VoiceChatActivity.class).putExtra("chat", ben);
        VoiceChatActivity chat = Robolectric.buildActivity(VoiceChatActivity.class, open).setup().get();
        // A first picker, left with Back after a tap on the image, leaves no selection behind.
        chat.findViewById(de.belvezo.messenger.R.id.attachmentButton).performClick();
        MediaPickerActivity left = Robolectric.buildActivity(MediaPickerActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        // Position 0 of the picker's list is the only album, "Holidays".
        tap(left.findViewById(R.id.recycler_view), 0);
        MediaActivity leftAlbum = Robolectric.buildActivity(MediaActivity.class,
                shadowOf(left).getNextStartedActivityForResult().intent).setup().get();
        tap(leftAlbum.findViewById(R.id.recycler_view), 0);
        // Both screens are left with Back and nothing is passed back to the chat; the second
        // picker opened next must start without the image tapped here.
        leftAlbum.onBackPressed();
        left.onBackPressed();

        chat.findViewById(de.belvezo.messenger.R.id.attachmentButton).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(chat).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, toPicker.intent).setup().get();

        RecyclerView albums = picker.findViewById(R.id.recycler_view);
        // Exactly one album is expected, the "Holidays" bucket of the single inserted row.
        waitFor(() -> albums.getAdapter().getItemCount() == 1);
        tap(albums, 0);
        ShadowActivity.IntentForResult toAlbum = shadowOf(picker).getNextStartedActivityForResult();
        // The album screen learns which bucket to list from the CATEGORY extra, set from the
        // tapped album's name.
        assertEquals("Holidays", toAlbum.intent.getStringExtra(IntentParamKey.CATEGORY.getKey()));
        MediaActivity album = Robolectric.buildActivity(MediaActivity.class, toAlbum.intent).setup().get();
        RecyclerView images = album.findViewById(R.id.recycler_view);
        waitFor(() -> images.getAdapter().getItemCount() == 1);
        tap(images, 0);
        // The floating button sends the selection by setting the album screen's result, which is
        // passed on by hand next.
        album.findViewById(R.id.fab).performClick();

        // Activities built separately with Robolectric do not pass results to one another, so the
        // album's code and intent are delivered to the picker here, and the picker must answer
        // RESULT_OK.
        shadowOf(picker).receiveResult(toAlbum.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The progress animation of the sending row would keep the looper busy: frames only with the clock.
        ShadowChoreographer.setPaused(true);
        // Handing the picker's result to the chat starts the upload that sentTo later observes.
        shadowOf(chat).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The result coroutine waits on the main thread between items: the main looper's clock
        // has to move on.
        waitOnClock(() -> sentTo(BEN).stream().anyMatch(push -> String.valueOf(push.get("uriPath")).endsWith("beach.png")));
    }

    /** A tap on the row at the position, as the finger gives it. */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        // Rows are bound after layout, so the holder at the position can be null at first.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre in the list's own coordinates: a row at left 0 with width 1080 gives x
        // 540.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms, well under the long-press timeout, so the list sees a
        // tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The device's media store, as far as the picker reads it: one table per media kind. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * An in-memory database created in onCreate and kept for the provider's lifetime.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The four tables share one set of columns, the ones the picker's queries name.
            for (String table : new String[] {"images", "video", "audio", "file"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, bucket_display_name TEXT, _display_name TEXT,"
                        + " mime_type TEXT, _size INTEGER, date_added INTEGER, _data TEXT, duration INTEGER, album TEXT,"
                        + " relative_path TEXT, title TEXT, artist TEXT)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            // Thumbnail requests get a null cursor.
            if (path.contains("thumbnails")) {
                return null;
            }
            if (path.size() > 3) {
                return db.query(path.get(1), projection, "_id = ?", new String[] {path.get(3)}, null, null, null);
            }
            return db.query(path.get(1), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI, e.g. .../images/media/1, which query and
            // openFile then resolve through the four-segment branch.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The item URI's row gives the _data path, and that file is opened read-only for the
            // caller.
            try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
                c.moveToFirst();
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            // getType, delete and update are no-ops returning null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
