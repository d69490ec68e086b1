/*
 * Keeps per-jid state text and profile name in the metadata table, with jid as the lookup key.
 * Single-field reads go through getValue, which returns the first matching row's column or null.
 * Single-field writes go through updateValues, which updates an existing row or inserts a new one
 * carrying the jid. save always inserts, with missing fields stored as explicit NULL.
 */
package de.belvezo.messenger.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.Metadata;
import de.belvezo.messenger.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class MetadataRepository extends AbstractRepository {
    public MetadataRepository(DatabaseHandler databaseHandler) {
        super(databaseHandler);
    }

    /**
     * moveToFirst returns false on an empty table, so an empty list is returned.
     */
    public List<Metadata> getAll() {
        List<Metadata> result = new ArrayList<>();
        try (Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s", "metadata"), null)) {
            if (cursor.moveToFirst()) {
                do {
                    String jid = cursor.getString(cursor.getColumnIndexOrThrow("jid"));
                    // state and profile_name are read as null when the column is SQL NULL.
                    String state = cursor.isNull(cursor.getColumnIndexOrThrow("state")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("state"));
                    String profileName = cursor.isNull(cursor.getColumnIndexOrThrow("profile_name")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("profile_name"));
                    result.add(new Metadata(jid, state, profileName));
                } while (cursor.moveToNext());
            }
        }

        return result;
    }

    /**
     * Unlike setState and setProfileName, this never checks for an existing row and always
     * inserts.
     */
    public void save(Metadata metadata) {
        SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("jid", metadata.getJid());

        if (metadata.getState() != null) {
            values.put("state", metadata.getState());
        } else {
            values.putNull("state");
        }

        if (metadata.getProfileName() != null) {
            values.put("profile_name", metadata.getProfileName());
        } else {
            values.putNull("profile_name");
        }

        database.insert("metadata", null, values);
    }

    public String getState(String jid) {
        return this.getValue(jid, "state");
    }

    /**
     * A null state is stored as SQL NULL, after which getState returns null for this jid.
     */
    public void setState(String jid, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        this.updateValues(jid, values);
    }

    public String getProfileName(String jid) {
        return this.getValue(jid, "profile_name");
    }

    public void setProfileName(String jid, String profileName) {
        ContentValues values = new ContentValues();
        values.put("profile_name", profileName);
        this.updateValues(jid, values);
    }

    public boolean hasProfileName(String jid) {
        // False both when the jid has no metadata row and when its profile name is NULL.
        return this.getProfileName(jid) != null;
    }

    /**
     * Returns the subset of contacts that have no non-null profile name in metadata, including
     * jids with no metadata row at all.
     */
    public List<String> getUnknownProfileNames(List<String> contacts) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] args = DatabaseUtil.createINParams(contacts, stringBuilder);

        Cursor cursor = super.getDatabaseHandler().getReadableDatabase().rawQuery(
                String.format("SELECT %s FROM %s WHERE %s IN (%s) AND %s IS NOT NULL",
                        "jid", "metadata",
                        "jid", stringBuilder,
                        "profile_name"), args);

        // Starts from a copy of every requested jid and strikes out each one found with a name, so
        // the input list is never changed.
        List<String> unknownNamesJid = new ArrayList<>(contacts);

        try {
            while (cursor.moveToNext()) {
                // remove drops only the first occurrence, so a jid listed twice in contacts still
                // appears once in the result.
                unknownNamesJid.remove(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return unknownNamesJid;
    }

    private String getValue(String jid, String columnName) {
        try (Cursor cursor = this.getDatabaseHandler().getReadableDatabase().query(
                "metadata", new String[]{ columnName }, "jid = ?",
                new String[]{ jid }, null, null, null)) {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
            return null;
        }
    }

    private void updateValues(String jid, ContentValues values) {
        SQLiteDatabase database = this.getDatabaseHandler().getWritableDatabase();
        // Checks first so the jid gets at most one row from this path; for a new jid the jid
        // itself must be added to the values before insert.
        if (this.exist(database, jid)) {
            database.update("metadata", values,
                    String.format("%s = ?", "jid"), new String[] {jid});
        } else {
            // This also changes the caller's ContentValues, which in this class are always freshly
            // built per call.
            values.put("jid", jid);
            database.insert("metadata", null, values);
        }
    }

    public void delete(String jid) {
        this.getDatabaseHandler().getWritableDatabase()
                .delete("metadata",
                        String.format("%s = ?", "jid"),
                        new String[]{jid});
    }

    /**
     * Returns true when at least one row exists for the jid, and false for zero rows.
     */
    private boolean exist(SQLiteDatabase database, String jid) {
        Cursor cursor = database.query("metadata", new String[]{ "jid" },
                "jid = ?", new String[]{ jid }, null, null, null);
        cursor.moveToNext();
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
}
