/*
 * Runs the contacts tab's QR flow from start to end. The test registers the own account, posts a
 * second user, grants the needed permissions and installs a phone book that also records contacts
 * the app inserts. It opens the tab layout on its first tab and waits until the initial contact
 * sync has stopped. It then opens the QR screen from the menu and scans the displayed code back
 * from a PNG to check the own number. Next it hands the screen an image of the other user's vCard
 * code as the import result and forwards the screen's result to the tabs activity. Finally it
 * waits for the contact, its name and the success toast.
 */
package de.belvezo.messenger.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.qrvcard.util.QRCodeUtil;
import de.belvezo.messenger.qrvcard.vcard.VCard;
import de.belvezo.messenger.qrvcard.vcard.VCardReader;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.qrvcard.QRCodeSwipeActivity;
import de.belvezo.messenger.util.JidUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 8: the contacts tab's QR screen shows the own code and adds the contact of a code read from an image. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest extends AppTest {

    /**
     * Written without a leading plus, and the number scanned from the own code must match it
     * exactly.
     */
    private static final String ME = "4915100000081";
    private static final String BEN = "+4915100000082";

    /** The phone book, which also takes the contact the app inserts (number and name rows of one raw contact). */
    public static class PhoneBook extends PhoneBookSyncTest.PhoneBook {
        /**
         * Collects one contact across separate insert calls: index 0 is the lookup key, 1 the
         * number, 2 the display name. This is the column order of the parent's rows. The array is
         * never reset, so any further insert after the first complete pair adds another row.
         */
        private final Object[] inserted = new Object[3];

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Data rows are told apart by their MIME type. A phone row gives the number, and a row
            // with a display name gives the name. Any other insert changes nothing and only gets a
            // URI back.
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                inserted[1] = values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER);
            } else if (values.containsKey(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)) {
                inserted[2] = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
            }
            // A row is stored once both parts have arrived, in either order.
            if (inserted[1] != null && inserted[2] != null) {
                // For example, the number +4915100000082 gives the lookup key key-+4915100000082.
                inserted[0] = "key-" + inserted[1];
                // A copy is stored so that later writes to the array do not change the stored row.
                ROWS.add(inserted.clone());
            }
            // The id is the row count plus one. After the first stored row, for example, the
            // returned URI ends in /2.
            return ContentUris.withAppendedId(uri, ROWS.size() + 1);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ownCodeIsShownAndAScannedCodeAddsTheContact() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Me", "Hello", false));
        http("POST", "users", "{\"userName\":\"" + BEN + "\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");
        // The camera permission is for the QR screen. The contacts permissions let the sync read
        // the phone book and the import write to it.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // ROWS is the parent's static list, so this clears the same list that the subclass fills.
        PhoneBookSyncTest.PhoneBook.ROWS.clear();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        waitFor(NetworkManager.INSTANCE::isConnected);
        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(app(), TabLayoutActivity.class).putExtra("selectedTab", 0)).setup().get();
        // The import below then starts only after the initial contact sync has stopped.
        waitFor(() -> tabs.findViewById(R.id.noContactsLayout) != null
                && !CoroutineManager.INSTANCE.isRunning("SynchronizeContactsCoroutine"));

        shadowOf(tabs).clickMenuItem(R.id.qrCode);
        // The request is kept so that the QR screen's result can later be routed back under it.
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        QRCodeSwipeActivity qr = Robolectric.buildActivity(QRCodeSwipeActivity.class, request).setup().get();
        // The own code is shown once the image view holds a BitmapDrawable, so the test polls
        // until it does.
        waitFor(() -> qr.findViewById(de.belvezo.messenger.qrvcard.R.id.qrImageView) != null
                && ((ImageView) qr.findViewById(de.belvezo.messenger.qrvcard.R.id.qrImageView)).getDrawable() instanceof BitmapDrawable);
        Bitmap own = ((BitmapDrawable) ((ImageView) qr.findViewById(de.belvezo.messenger.qrvcard.R.id.qrImageView)).getDrawable()).getBitmap();
        // The displayed code is saved as a PNG and decoded by the same scanner used for imports.
        // The vCard it yields must carry ME as its phone number.
        assertEquals(ME, new VCardReader().read(QRCodeUtil.scanFromFile(app(), png(own, "own.png"))).getPhoneNumber());

        // Ben's code, read from an image as the camera would hand it over.
        Uri bensCode = png(QRCodeUtil.createBitmap(new VCard("Ben", BEN, "Org", "https://example.org")), "ben.png");
        shadowOf(qr).clickMenuItem(de.belvezo.messenger.qrvcard.R.id.qrImport);
        // Stands in for the image picker: the picker's request is answered with RESULT_OK and the
        // PNG's URI as data.
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(bensCode));
        // Robolectric does not pass results between activities. The QR screen's result code and
        // intent are therefore handed to the tabs activity by hand.
        shadowOf(tabs).receiveResult(request, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());

        // The contact is added asynchronously, so the test waits until the repository has it under
        // the number's JID.
        waitFor(() -> ServiceManager.getInstance().getContactRepository().exist(JidUtil.createJid(BEN)));
        assertEquals("Ben", ServiceManager.getInstance().getContactRepository().get(JidUtil.createJid(BEN)).getName());
        waitFor(() -> app().getString(R.string.contact_add_successful).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Stores a bitmap as a PNG in the temporary folder, which the rule deletes after the test, and
     * returns a file URI to it. PNG is lossless, so the quality argument has no effect.
     */
    private Uri png(Bitmap bitmap, String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
