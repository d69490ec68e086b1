/*
 * Renames a chat host inside stored JIDs, for subclasses that supply the old host through
 * getOldHost. isComplete asks the database whether any of six JID tables still holds a value
 * ending in the old host. execute rewrites those same tables and columns so that the old host
 * becomes newHost. Both methods build their SQL from the same table and column lists, so adding a
 * table to one list without the other leaves an update that never reports complete or misses rows.
 */
package de.belvezo.messenger.update;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.DatabaseHandler;

public abstract class AbstractHostRenameUpdate extends AbstractUpdate {

    private DatabaseHandler databaseHandler = ServiceManager.getInstance().getDatabaseHandler();
    /**
     * Replacement host written into every column that execute rewrites; it is the same for every
     * subclass.
     */
    private String newHost = "node-two.chathost.example";

    public AbstractHostRenameUpdate(Context context) {
        super(context);
    }

    @Override
    public boolean isComplete() {
        // Short-circuits on the first table that still has a matching row, so later tables are
        // queried only while earlier ones are already clean.
        return !existOldHost("account", "jid") &&
                !existOldHost("chat", "jid") &&
                !existOldHost("contact", "jid") &&
                !existOldHost("message", "from_jid", "to_jid") &&
                !existOldHost("metadata", "jid") &&
                !existOldHost("participant", "group_jid", "jid");
    }

    @Override
    public void execute() {
        replaceOldHost("account", "jid");
        replaceOldHost("chat", "jid");
        replaceOldHost("contact", "jid");
        replaceOldHost("message", "from_jid", "to_jid");
        replaceOldHost("metadata", "jid");
        replaceOldHost("participant", "group_jid", "jid");
    }

    /**
     * Builds one COUNT query whose columns are ORed together, so a row counts if any listed column
     * matches; for "participant" this gives WHERE group_jid LIKE '%old' OR jid LIKE '%old'. The
     * leading % makes it match values that end in the old host.
     */
    private boolean existOldHost(String tableName, String... columns) {
        SQLiteDatabase db = databaseHandler.getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*)");
        sql.append(" FROM ").append(tableName);

        for (int i = 0; i < columns.length; i++) {
            if (i == 0) {
                sql.append(" WHERE ");
            } else {
                sql.append(" OR ");
            }
            sql.append(columns[i]).append(" LIKE '%").append(getOldHost()).append("'");
        }

        long count = DatabaseUtils.longForQuery(db, sql.toString(), null);
        return count > 0;
    }

    /**
     * Builds a single UPDATE with no WHERE clause, so SQLite's replace() runs on every row of the
     * table and every occurrence of the old host in each listed column is swapped. For
     * BirdJidUpdate, "alice@node-one.chathost.example" becomes "alice@node-two.chathost.example".
     */
    private void replaceOldHost(String tableName, String... columns) {
        SQLiteDatabase db = databaseHandler.getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(tableName).append(" SET ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(columns[i]).append("=replace(").append(columns[i]);
            sql.append(",'").append(getOldHost()).append("','").append(newHost).append("')");
            // Separates the SET assignments with commas, leaving none after the last column.
            if (i < columns.length - 1) {
                sql.append(", ");
            }
        }

        db.execSQL(sql.toString());
    }

    @Override
    public int getDescription() {
        return R.string.jid_update;
    }

    public abstract String getOldHost();

    @Override
    public String[] getPermissions() {
        // Returns null rather than a permission array, as the other updates that need no runtime
        // permission do.
        return null;
    }
}
