/*
 * Opens a DatabaseHandler's writable database on the Robolectric application and lists its tables
 * from sqlite_master. It then inserts a contact row and checks that clearAllTables leaves the
 * contact table empty.
 */
package de.belvezo.messenger.service.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void createsTheTablesAndClearsThemAgain() {
        DatabaseHandler handler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = handler.getWritableDatabase();
        Set<String> tables = new HashSet<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // containsAll leaves room for further tables beyond these four.
        assertTrue(tables.toString(), tables.containsAll(Set.of(DatabaseHandler.ACCOUNT_TABLE, DatabaseHandler.CHAT_TABLE,
                DatabaseHandler.CONTACT_TABLE, DatabaseHandler.MESSAGE_TABLE)));

        // Inserted with bound arguments straight through SQL, so the test assumes only the column
        // names jid, name and lookup_key.
        db.execSQL("INSERT INTO contact (jid, name, lookup_key) VALUES (?, ?, ?)", new Object[]{"a@chat", "A", "k"});
        handler.clearAllTables();
        // Counted on the database handle that was opened before the clear.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM contact", null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
    }
}
