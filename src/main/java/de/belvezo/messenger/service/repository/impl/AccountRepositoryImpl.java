package de.belvezo.messenger.service.repository.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.domain.Account;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;

/**
 * Repository implementation for {@code Account}.
 */
public class AccountRepositoryImpl extends AbstractRepository implements AccountRepository {

    /** Reference to the MetadataRepository. */
    private MetadataRepository metadataRepository;

    /**
     * Creates a AccountRepositoryImpl with the given {@link DatabaseHandler}.
     *
     * @param databaseHandler A reference of the {@link DatabaseHandler}
     * @param metadataRepository A reference of the object {@link MetadataRepository}
     */
    public AccountRepositoryImpl(DatabaseHandler databaseHandler, MetadataRepository metadataRepository) {
        super(databaseHandler);
        this.metadataRepository = metadataRepository;
    }

    /**
     * Returns a domain model of the account in the {@link DatabaseHandler}, or null if no account exists.
     *
     * @return {@link Account}
     */
    @Override
    public Account getAccount() {
        // Only the first row of the account table is read. Profile name and state are not columns
        // here; they are looked up in the metadata repository by the stored JID. An empty table
        // gives null.
        Cursor cursor = getDatabaseHandler().getReadableDatabase()
                .query("account", new String[]{"jid",
                        "phone_number", "password"}, null, null, null, null, null);

        try {
            if (cursor.moveToNext()) {
                String jid = cursor.getString(0);
                String phoneNumber = cursor.getString(1);
                String password = cursor.getString(2);
                // These lookups run while the cursor is still open; the finally block closes it
                // after the Account is built, or if a lookup throws.
                String profileName = metadataRepository.getProfileName(jid);
                String state = metadataRepository.getState(jid);
                return new Account(jid, phoneNumber, password, profileName, state);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Saves the given data as account into the {@link DatabaseHandler}.
     *
     * @param jid jid of the new account
     * @param phoneNumber phone number of the new account
     * @param password password of the new account
     * @return {@code true} if the registration was successfully {@code false} otherwise
     */
    @Override
    public boolean register(String jid, String phoneNumber, String password) {
        SQLiteDatabase db = getDatabaseHandler().getWritableDatabase();

        // let's delete old data
        if (isRegistered()) {
            // Runs only when isRegistered counts exactly one row; with no where clause it removes
            // every account row before the insert.
            db.delete("account", null, null);
        }

        // create content values
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("phone_number", phoneNumber);
        values.put("password", password);
        // A new registration is stored as already verified; SQLite keeps the Boolean as 1, which
        // is what isVerified compares against.
        values.put("verified", true);

        // SQLiteDatabase.insert returns -1 when the row could not be inserted, reported here as
        // false.
        return db.insert("account", null, values) != -1;
    }

    /**
     * Checks if there is a account existing in the {@link DatabaseHandler}.
     *
     * @return whether the account exists or not
     */
    @Override
    public boolean isRegistered() {
        SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM account", null);
        try {
            // True only for exactly one row; an empty table and a table with two rows both give
            // false.
            return cursor.getCount() == 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks if the account is flagged as verified.
     *
     * @return whether the account is verified or not
     */
    @Override
    public boolean isVerified() {
        Cursor cursor = getDatabaseHandler().getReadableDatabase()
                .query("account", new String[]{"verified"}, null, null, null, null, null);
        try {
            if(cursor.moveToNext()) {
                // Reads the first row only; with no account row the method falls through to false.
                return cursor.getInt(0) == 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Updates the field {@code verified} of the account table.
     *
     * @param verified the new verified flag
     */
    @Override
    public void setVerified(boolean verified) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("verified", verified);

        // No where clause, so the flag is written to every row of the account table.
        db.update("account", values, null, null);
    }

    /**
     * Saves the new password to the account in the {@link DatabaseHandler}.
     *
     * @param password the new password
     * @return {@code true} if the new password was saved successfully {@code false} otherwise
     */
    @Override
    public boolean updatePassword(String password) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("password", password);

        // The update touches every row, so this is true only if the table held exactly one; with
        // no account nothing is saved and false is returned.
        return db.update("account", values, null, null) == 1;
    }

    /**
     * Returns the password of the user's account.
     *
     * @return the password of the account, returns a {@code null} if no account exists
     */
    @Override
    public String getPassword() {
        return getColumnValue("password");
    }

    /**
     * Returns the phone number of the user's account.
     *
     * @return the phone number of the account, returns a {@code null} if no account exists
     */
    @Override
    public String getPhoneNumber() {
        return getColumnValue("phone_number");
    }

    /**
     * Returns the jid of the user's account.
     *
     * @return the JID of the account or {@code null} if no account exists
     */
    @Override
    public String getJID() {
        return getColumnValue("jid");
    }

    /**
     * Returns the value of the given column of the user's account.
     *
     * @param columnName the name of the column
     * @return the value of the column or {@code null} if no value exists
     */
    private String getColumnValue(String columnName) {
        // columnName goes into the projection as given, so callers pass fixed column names. Null
        // means either no account row or a NULL stored in that column.
        Cursor cursor = getDatabaseHandler().getReadableDatabase()
                .query("account", new String[]{columnName}, null, null, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
