/*
 * Stores and reads two text columns per jid, "state" and "profile_name", in the "metadata" table,
 * with at most one row expected per jid. Every getter goes through getValue, which reads one
 * column of the first matching row, and every setter goes through updateValues, which updates an
 * existing row or inserts a new one. getState falls back to a string resource when nothing usable
 * is stored. getUnknownProfileNames takes a batch of jids and removes those that already have a
 * profile name.
 */
package de.belvezo.messenger.service.repository.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MetadataRepositoryImpl extends AbstractRepository implements MetadataRepository {

    /**
     * Reference to the context instance.
     */
    private Context context;

    public MetadataRepositoryImpl(Context context, DatabaseHandler databaseHandler) {
        super(databaseHandler);

        this.context = context;
    }

    @Override
    public String getState(String jid) {
        String state = this.getValue(jid, "state");

        // isEmpty is true for null and "", so a missing row, a null column and a blank state all
        // give the default.
        return StringUtils.isEmpty(state) ? this.context.getResources().getString(R.string.default_state) : state;
    }

    @Override
    public void setState(String jid, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);

        this.updateValues(jid, values);
    }

    @Override
    public String getProfileName(String jid) {
        return this.getValue(jid, "profile_name");
    }

    @Override
    public void setProfileName(String jid, String profileName) {
        ContentValues values = new ContentValues();
        values.put("profile_name", profileName);

        this.updateValues(jid, values);
    }

    @Override
    public boolean hasProfileName(String jid) {
        // An empty string still counts as a profile name; only a missing row or a null column
        // gives false.
        return this.getProfileName(jid) != null;
    }

    @Override
    public List<String> getUnknownProfileNames(List<String> jids) {
        StringBuilder inClause = new StringBuilder();
        // DatabaseUtil writes the IN list into the builder and returns the matching selection
        // arguments.
        String[] selectArgs = DatabaseUtil.createINParams(jids, inClause);

        Cursor cursor = super.getDatabaseHandler().getReadableDatabase().rawQuery(
            String.format("SELECT %s FROM %s WHERE %s IN (%s) AND %s IS NOT NULL", "jid", "metadata", "jid", inClause.toString(), "profile_name"),
            selectArgs
        );

        // The caller's list is copied so it is not changed. remove(Object) drops only the first
        // match, so with one row for "a", input [a, a, b] and "a" named, the result is [a, b].
        List<String> unknownJids = new ArrayList<>(jids);

        try {
            while (cursor.moveToNext()) {
                unknownJids.remove(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return unknownJids;
    }

    private String getValue(String jid, String column) {
        Cursor cursor = this.getDatabaseHandler().getReadableDatabase().query("metadata", new String[] { column }, "jid = ?", new String[] { jid }, null, null, null);

        try {
            // With no matching row this falls through, so the result is null.
            if (cursor.moveToNext()) {
                return (cursor.getString(0));
            }

        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Updates or inserts the values into the local database.
     *
     * @param jid    The jid as SQL parameter.
     * @param values The values as SQL parameters.
     */
    private void updateValues(String jid, ContentValues values) {
        SQLiteDatabase database = this.getDatabaseHandler().getWritableDatabase();

        // An update is done only when exactly one row exists for the jid; otherwise a row is
        // inserted.
        if (this.exist(database, jid)) {
            database.update(
                "metadata",
                values,
                String.format("%s = ?", "jid"),
                new String[] { jid }
            );
        } else {
            // The jid column is only needed on insert, because the update's WHERE clause already
            // selects the row. This also changes the caller's ContentValues.
            values.put("jid", jid);

            database.insert("metadata", null, values);
        }
    }

    @Override
    public void delete(String jid) {
        // Every row with this jid is removed.
        this.getDatabaseHandler().getWritableDatabase().delete(
            "metadata",
            String.format("%s = ?", "jid"),
            new String[] { jid }
        );
    }

    private boolean exist(SQLiteDatabase database, String jid) {
        Cursor cursor = database.query("metadata", new String[] { "jid" }, "jid = ?", new String[] { jid }, null, null, null);

        cursor.moveToNext();
        int count = cursor.getCount();
        cursor.close();

        return count == 1;
    }
}
