/*
 * Checks that a full phone-book sync adds only the phone entries whose numbers are set up as
 * users, and takes each entry's name and lookup key from the phone book. The nested provider is
 * registered under the contacts authority. It answers every query with the static row list, shaped
 * to whatever projection the caller asks for. The test fills that list, waits for the network
 * manager to report a connection, runs the sync and reads the stored contacts back. The row list
 * is static and is also used by a subclass in another test, so each test clears it before filling
 * it.
 */
package de.belvezo.messenger.contact;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.repository.ContactRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookSyncTest extends ServerTest {

    /** The phone book: Robolectric has no contacts provider, so this one answers the phone query. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Shared by all instances and by subclasses. Each row must have as many values as the
         * query's projection, in the same order, or MatrixCursor.addRow rejects it.
         */
        public static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, selection and sort are ignored, so every query to the authority sees all
            // rows. Only the column names come from the caller.
            MatrixCursor cursor = new MatrixCursor(projection);
            ROWS.forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void syncAddsThePhoneBookEntriesThatAreRegistered() throws Exception {
        // Only this number is set up as a user. The test expects exactly one addition, so the rows
        // for the other two numbers must be skipped.
        user("+4915100000002", "Ben");
        // The list outlives a single test, so rows left by an earlier test would otherwise be
        // synced too.
        PhoneBook.ROWS.clear();
        // lookup key, number, display name, as PhoneUtil.getMobileContacts asks for them
        PhoneBook.ROWS.add(new Object[]{"ben-key", "+49 151 00000002", "Ben Phone"});
        PhoneBook.ROWS.add(new Object[]{"dora-key", "+49 151 00000004", "Dora Phone"});
        PhoneBook.ROWS.add(new Object[]{"me-key", "+49 151 00000001", "Me Phone"});
        // Rows are read at query time, so they can be added before or after this registration.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ContactRepository contacts = ServiceManager.getInstance().getContactRepository();
        // A holder lets the anonymous callback write the count that the assertions read later.
        AtomicInteger added = new AtomicInteger();
        // Contacts are added only while the network counts as connected (probe on loopback).
        waitFor(NetworkManager.INSTANCE::isConnected);

        PhoneBookSynchronizer.getInstance().syncAll(app, contacts.getAll(), new PhoneBookSynchronizer.SyncCallback() {
            public void setAddedContacts(int count) {
                added.set(count);
            }

            public void setUpdatedContacts(int count) {
            }

            public void setDeletedContacts(int count) {
            }
        }, false);

        // Asserted right after syncAll returns, so the test relies on the callback having run by
        // then.
        assertEquals(1, added.get());
        List<Contact> all = contacts.getAll();
        assertEquals(1, all.size());
        // The stored name is the phone book's display name, not the name given to user().
        assertEquals("Ben Phone", all.get(0).getName());
        assertEquals("ben-key", all.get(0).getLookupKey());
    }
}
