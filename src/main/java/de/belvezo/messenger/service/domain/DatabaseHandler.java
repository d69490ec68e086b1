/*
 * Defines and maintains the local SQLite schema for accounts, chats, contacts, messages, group
 * events, metadata and group participants, and publishes every table and column name as a constant
 * for the rest of the code to build queries with. A fresh install runs onCreate, which builds the
 * current layout through the private create helpers. An existing file runs onUpgrade, where each
 * numbered step brings the schema one version forward. Most steps copy a table into a temporary
 * backup, drop it, recreate it with the new layout and copy the rows back, because ADD COLUMN can
 * only append a column. clearAllTables empties every table but keeps the schema; deleteDatabase
 * removes the whole file.
 */
package de.belvezo.messenger.service.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * File name of the database, passed to the helper and reused by deleteDatabase so both refer
     * to the same file.
     */
    public static final String DB_NAME = "voiceApp.db";
    /**
     * Raising this makes the helper call onUpgrade on existing files, so each increase needs a
     * matching oldVersion block there and matching edits to the create helpers used by fresh
     * installs.
     */
    private static final int DB_VERSION = 16;

    public static final String ACCOUNT_TABLE = "account";
    public static final String ACCOUNT_JID_COLUMN = "jid";
    public static final String ACCOUNT_NICKNAME_COLUMN = "nickname";
    public static final String ACCOUNT_PHONE_NUMBER_COLUMN = "phone_number";
    @Deprecated
    public static final String ACCOUNT_PASSWORD_COLUMN = "password";
    public static final String ACCOUNT_VERIFIED_COLUMN = "verified";
    public static final String ACCOUNT_PUBLICLY_COLUMN = "publicly";
    public static final String ACCOUNT_SUBSCRIPTION_COLUMN = "subscription";

    public static final String CHAT_TABLE = "chat";
    public static final String CHAT_JID_COLUMN = "jid";
    public static final String CHAT_NAME_COLUMN = "name";
    public static final String CHAT_DESCRIPTION_TEXT_COLUMN = "description_text";
    public static final String CHAT_PUBLICLY_COLUMN = "publicly";
    public static final String CHAT_READ_ONLY_COLUMN = "read_only";
    public static final String CHAT_SUBSCRIPTION_COLUMN = "subscription";
    public static final String CHAT_TYPE_COLUMN = "type";
    public static final String CHAT_BLOCKED_COLUMN = "blocked";
    public static final String CHAT_CREATED_COLUMN = "created";

    public static final String CONTACT_TABLE = "contact";
    public static final String CONTACT_JID_COLUMN = "jid";
    public static final String CONTACT_NAME_COLUMN = "name";
    public static final String CONTACT_LOOKUP_KEY_COLUMN = "lookup_key";

    public static final String MESSAGE_TABLE = "message";
    public static final String MESSAGE_ID_COLUMN = "id";
    public static final String MESSAGE_FROM_JID_COLUMN = "from_jid";
    public static final String MESSAGE_TO_JID_COLUMN = "to_jid";
    public static final String MESSAGE_TEXT_COLUMN = "text";
    public static final String MESSAGE_TIMESTAMP_COLUMN = "timestamp";
    public static final String MESSAGE_THUMB_COLUMN = "thumb";
    public static final String MESSAGE_URI_COLUMN = "uri";
    public static final String MESSAGE_MEDIA_ID_COLUMN = "media_id";
    public static final String MESSAGE_MIME_TYPE_COLUMN = "mime_type";
    public static final String MESSAGE_STATE_COLUMN = "state";
    public static final String MESSAGE_TYPE_COLUMN = "type";
    public static final String MESSAGE_RECEIPT_ID_COLUMN = "receipt_id";
    public static final String MESSAGE_RECEIPT_COUNT_COLUMN = "receipt_count";
    public static final String MESSAGE_UNCOMPRESSED_COLUMN = "uncompressed";

    public static final String GROUP_EVENT_TABLE = "group_event";
    public static final String GROUP_EVENT_ID_COLUMN = "id";
    public static final String GROUP_EVENT_JID_COLUMN = "jid";
    public static final String GROUP_EVENT_PREVIOUS_VALUE_COLUMN = "previous_value";
    public static final String GROUP_EVENT_CURRENT_VALUE_COLUMN = "current_value";
    public static final String GROUP_EVENT_TIMESTAMP_COLUMN = "timestamp";
    public static final String GROUP_EVENT_GROUP_JID_COLUMN = "group_jid";
    public static final String GROUP_EVENT_TYPE_COLUMN = "type";

    public static final String METADATA_TABLE = "metadata";
    public static final String METADATA_JID_COLUMN = "jid";
    public static final String METADATA_STATE_COLUMN = "state";
    public static final String METADATA_PROFILE_NAME_COLUMN = "profile_name";

    public static final String PARTICIPANT_TABLE = "participant";
    public static final String PARTICIPANT_GROUP_JID_COLUMN = "group_jid";
    public static final String PARTICIPANT_JID_COLUMN = "jid";
    public static final String PARTICIPANT_OWNER_COLUMN = "owner";

    /**
     * Kept only so deleteDatabase can remove the database file by name.
     */
    private final Context context;

    public DatabaseHandler(Context context) {
        // No cursor factory is given. The helper compares the version stored in the file with
        // DB_VERSION when the database is first opened and then calls onCreate or onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAccountTable(db);
        createContactTable(db);
        createChatTable(db);
        createGroupEventTable(db);
        createParticipantTable(db);
        createMetadataTable(db);
        createMessageTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Appended columns start as NULL in every existing message row.
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", MESSAGE_TABLE, MESSAGE_RECEIPT_ID_COLUMN));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", MESSAGE_TABLE, MESSAGE_RECEIPT_COUNT_COLUMN));
        }
        if (oldVersion < 4) {
            // Contact is rebuilt with lookup_key in place of the old contact_id column, which
            // exists only as a literal here. The temporary backup holds the rows while the table
            // is dropped and recreated.
            db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s, %s, %s);", CONTACT_TABLE + "_backup", CONTACT_JID_COLUMN, CONTACT_NAME_COLUMN, "contact_id"));
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s FROM %s;", CONTACT_TABLE + "_backup", CONTACT_JID_COLUMN, CONTACT_NAME_COLUMN, "contact_id", CONTACT_TABLE));
            db.execSQL(String.format("DROP TABLE %s;", CONTACT_TABLE));
            db.execSQL(String.format("CREATE TABLE %s(%s, %s, %s);", CONTACT_TABLE, CONTACT_JID_COLUMN, CONTACT_NAME_COLUMN, CONTACT_LOOKUP_KEY_COLUMN));
            // Every migrated contact gets a NULL lookup_key; the contact_id values copied into the
            // backup are discarded with it.
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, null FROM %s;", CONTACT_TABLE, CONTACT_JID_COLUMN, CONTACT_NAME_COLUMN, CONTACT_TABLE + "_backup"));
            db.execSQL(String.format("DROP TABLE %s;", CONTACT_TABLE + "_backup"));
        }
        if (oldVersion < 5) {
            // Only jid, name, type and blocked survive this rebuild, so any other column the old
            // chat table had is lost along with its data.
            db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s, %s, %s, %s);", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN));
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s, %s FROM %s;", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_TABLE));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE));
            db.execSQL(String.format("CREATE TABLE %s(%s, %s, %s, %s);", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN));
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s, %s FROM %s;", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_TABLE + "_backup"));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE + "_backup"));
        }
        if (oldVersion < 6) {
            // Existing chats get a NULL created value until step 10 fills it in.
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", CHAT_TABLE, CHAT_CREATED_COLUMN));
        }
        if (oldVersion < 7) {
            // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given, so the
            // default of 0 is also what every existing message gets.
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER NOT NULL DEFAULT 0;", MESSAGE_TABLE, MESSAGE_UNCOMPRESSED_COLUMN));
        }
        if (oldVersion < 8) {
            // The backup already carries the new primary key and NOT NULL rules. A repeated jid,
            // or a NULL name, type or blocked value, makes this copy throw and stops the upgrade.
            db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s NOT NULL DEFAULT 0, %s);", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s, %s, %s FROM %s;", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_TABLE));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE));
            db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s);", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s, %s, %s FROM %s;", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_TABLE + "_backup"));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE + "_backup"));
        }
        if (oldVersion < 9) {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER NOT NULL DEFAULT 0;", ACCOUNT_TABLE, ACCOUNT_VERIFIED_COLUMN));
            // Every account that existed before this step is marked verified; the default of 0
            // applies only to rows inserted afterwards.
            db.execSQL(String.format("UPDATE %s SET %s = 1;", ACCOUNT_TABLE, ACCOUNT_VERIFIED_COLUMN));
        }
        if (oldVersion < 10) {
            db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s TEXT NOT NULL);", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
            // The first six plain %s fill the table and column list, %2$s to %6$s repeat the
            // column names for the SELECT, and %7$s is the source table. The %% yields a literal
            // %s for strftime, which returns seconds since the epoch. Chats whose created value is
            // NULL therefore get the current time in milliseconds, e.g. 12 seconds becomes 12000.
            db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s) SELECT %2$s, %3$s, %4$s, %5$s, ifnull(%6$s, strftime('%%s', 'now') * 1000) FROM %7$s;", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_TABLE));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE));
            db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s TEXT NOT NULL);", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
            // description_text is left out of the column list, so it stays NULL for every migrated
            // chat.
            db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s) SELECT %2$s, %3$s, %4$s, %5$s, %6$s FROM %7$s;", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_TABLE + "_backup"));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE + "_backup"));
        }
        if (oldVersion < 11) {
            // publicly and read_only are not named in the INSERT, so each migrated chat takes
            // their default of 0.
            db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s TEXT NOT NULL);", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_PUBLICLY_COLUMN, CHAT_READ_ONLY_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
            db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s) SELECT %2$s, %3$s, %4$s, %5$s, %6$s, %7$s FROM %8$s;", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_TABLE));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE));
            db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s TEXT NOT NULL);", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_PUBLICLY_COLUMN, CHAT_READ_ONLY_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
            db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s) SELECT %2$s, %3$s, %4$s, %5$s, %6$s, %7$s FROM %8$s;", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_TABLE + "_backup"));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE + "_backup"));
        }
        if (oldVersion < 12) {
            // A new table with no rows to carry over. It uses the same helper as onCreate, so both
            // paths create the same group_event layout.
            createGroupEventTable(db);
        }
        if (oldVersion < 13) {
            // Rebuilding the message table is long enough to live in its own method.
            addMediaIdColumn(db);
        }
        if (oldVersion < 14) {
            // The account is rebuilt to add nickname and publicly while password is still carried
            // along. The backup declares phone_number and password NOT NULL, so a row with either
            // one NULL makes the copy throw.
            db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL DEFAULT 0);", ACCOUNT_TABLE + "_backup", ACCOUNT_JID_COLUMN, ACCOUNT_PHONE_NUMBER_COLUMN, ACCOUNT_PASSWORD_COLUMN, ACCOUNT_VERIFIED_COLUMN));
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s, %s FROM %s;", ACCOUNT_TABLE + "_backup", ACCOUNT_JID_COLUMN, ACCOUNT_PHONE_NUMBER_COLUMN, ACCOUNT_PASSWORD_COLUMN, ACCOUNT_VERIFIED_COLUMN, ACCOUNT_TABLE));
            db.execSQL(String.format("DROP TABLE %s;", ACCOUNT_TABLE));
            db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0)", ACCOUNT_TABLE, ACCOUNT_JID_COLUMN, ACCOUNT_NICKNAME_COLUMN, ACCOUNT_PHONE_NUMBER_COLUMN, ACCOUNT_PASSWORD_COLUMN, ACCOUNT_VERIFIED_COLUMN, ACCOUNT_PUBLICLY_COLUMN));
            // %3$s and %7$s are skipped in the SELECT because nickname and publicly are written as
            // the literals NULL and 0. %2$s and %4$s to %6$s copy jid, phone_number, password and
            // verified, and %8$s names the backup.
            db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s) SELECT %2$s, NULL, %4$s, %5$s, %6$s, 0 FROM %8$s;", ACCOUNT_TABLE, ACCOUNT_JID_COLUMN, ACCOUNT_NICKNAME_COLUMN, ACCOUNT_PHONE_NUMBER_COLUMN, ACCOUNT_PASSWORD_COLUMN, ACCOUNT_VERIFIED_COLUMN, ACCOUNT_PUBLICLY_COLUMN, ACCOUNT_TABLE + "_backup"));
            db.execSQL(String.format("DROP TABLE %s;", ACCOUNT_TABLE + "_backup"));
        }
        if (oldVersion < 15) {
            // Accounts get subscription by appending it, so existing accounts get 0. Chat is
            // rebuilt instead so that subscription sits between read_only and type, a position ADD
            // COLUMN cannot reach.
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER NOT NULL DEFAULT 0;", ACCOUNT_TABLE, ACCOUNT_SUBSCRIPTION_COLUMN));
            db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s TEXT NOT NULL);", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_PUBLICLY_COLUMN, CHAT_READ_ONLY_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
            // The copy has no column list, so it depends on chat having exactly these eight
            // columns in this order, as left by step 11.
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s, %s, %s, %s, %s, %s FROM %s;", CHAT_TABLE + "_backup", CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_PUBLICLY_COLUMN, CHAT_READ_ONLY_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_TABLE));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE));
            db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s TEXT NOT NULL);", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_PUBLICLY_COLUMN, CHAT_READ_ONLY_COLUMN, CHAT_SUBSCRIPTION_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
            // Each migrated chat gets subscription 0; all other values keep their old column.
            db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s) SELECT %s, %s, %s, %s, %s, 0, %s, %s, %s FROM %s;", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_PUBLICLY_COLUMN, CHAT_READ_ONLY_COLUMN, CHAT_SUBSCRIPTION_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_PUBLICLY_COLUMN, CHAT_READ_ONLY_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN, CHAT_TABLE + "_backup"));
            db.execSQL(String.format("DROP TABLE %s;", CHAT_TABLE + "_backup"));
        }
        if (oldVersion < 16) {
            // Drops password by copying every other account column into the backup and recreating
            // the table with createAccountTable, the same layout a fresh install gets.
            db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s TEXT PRIMARY KEY, %s TEXT, %s TEXT NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0);", ACCOUNT_TABLE + "_backup", ACCOUNT_JID_COLUMN, ACCOUNT_NICKNAME_COLUMN, ACCOUNT_PHONE_NUMBER_COLUMN, ACCOUNT_VERIFIED_COLUMN, ACCOUNT_PUBLICLY_COLUMN, ACCOUNT_SUBSCRIPTION_COLUMN));
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s, %s, %s, %s FROM %s;", ACCOUNT_TABLE + "_backup", ACCOUNT_JID_COLUMN, ACCOUNT_NICKNAME_COLUMN, ACCOUNT_PHONE_NUMBER_COLUMN, ACCOUNT_VERIFIED_COLUMN, ACCOUNT_PUBLICLY_COLUMN, ACCOUNT_SUBSCRIPTION_COLUMN, ACCOUNT_TABLE));
            db.execSQL(String.format("DROP TABLE %s;", ACCOUNT_TABLE));
            createAccountTable(db);
            // The positional copy works only because createAccountTable declares jid, nickname,
            // phone_number, verified, publicly and subscription in the same order as the backup.
            db.execSQL(String.format("INSERT INTO %s SELECT %s, %s, %s, %s, %s, %s FROM %s;", ACCOUNT_TABLE, ACCOUNT_JID_COLUMN, ACCOUNT_NICKNAME_COLUMN, ACCOUNT_PHONE_NUMBER_COLUMN, ACCOUNT_VERIFIED_COLUMN, ACCOUNT_PUBLICLY_COLUMN, ACCOUNT_SUBSCRIPTION_COLUMN, ACCOUNT_TABLE + "_backup"));
            db.execSQL(String.format("DROP TABLE %s;", ACCOUNT_TABLE + "_backup"));
        }
    }

    /**
     * Rebuilds the message table to add media_id in the ninth position. Existing ids are copied
     * explicitly, so AUTOINCREMENT values and any references to them stay the same.
     */
    private void addMediaIdColumn(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE TEMPORARY TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s TEXT, %s INTEGER, %s INTEGER NOT NULL DEFAULT 0);", MESSAGE_TABLE + "_backup", MESSAGE_ID_COLUMN, MESSAGE_FROM_JID_COLUMN, MESSAGE_TO_JID_COLUMN, MESSAGE_TEXT_COLUMN, MESSAGE_TIMESTAMP_COLUMN, MESSAGE_THUMB_COLUMN, MESSAGE_URI_COLUMN, MESSAGE_MEDIA_ID_COLUMN, MESSAGE_MIME_TYPE_COLUMN, MESSAGE_STATE_COLUMN, MESSAGE_TYPE_COLUMN, MESSAGE_RECEIPT_ID_COLUMN, MESSAGE_RECEIPT_COUNT_COLUMN, MESSAGE_UNCOMPRESSED_COLUMN));
        // %9$s, media_id, is replaced by NULL because the old table has no such column to read.
        // The other indexed specifiers copy id through uri and mime_type through uncompressed, and
        // %16$s is the source table. Rows with NULL state or type make the copy throw.
        db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) SELECT %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, NULL, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s FROM %16$s;", MESSAGE_TABLE + "_backup", MESSAGE_ID_COLUMN, MESSAGE_FROM_JID_COLUMN, MESSAGE_TO_JID_COLUMN, MESSAGE_TEXT_COLUMN, MESSAGE_TIMESTAMP_COLUMN, MESSAGE_THUMB_COLUMN, MESSAGE_URI_COLUMN, MESSAGE_MEDIA_ID_COLUMN, MESSAGE_MIME_TYPE_COLUMN, MESSAGE_STATE_COLUMN, MESSAGE_TYPE_COLUMN, MESSAGE_RECEIPT_ID_COLUMN, MESSAGE_RECEIPT_COUNT_COLUMN, MESSAGE_UNCOMPRESSED_COLUMN, MESSAGE_TABLE));
        db.execSQL(String.format("DROP TABLE %s;", MESSAGE_TABLE));
        db.execSQL(String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s TEXT, %s INTEGER, %s INTEGER NOT NULL DEFAULT 0);", MESSAGE_TABLE, MESSAGE_ID_COLUMN, MESSAGE_FROM_JID_COLUMN, MESSAGE_TO_JID_COLUMN, MESSAGE_TEXT_COLUMN, MESSAGE_TIMESTAMP_COLUMN, MESSAGE_THUMB_COLUMN, MESSAGE_URI_COLUMN, MESSAGE_MEDIA_ID_COLUMN, MESSAGE_MIME_TYPE_COLUMN, MESSAGE_STATE_COLUMN, MESSAGE_TYPE_COLUMN, MESSAGE_RECEIPT_ID_COLUMN, MESSAGE_RECEIPT_COUNT_COLUMN, MESSAGE_UNCOMPRESSED_COLUMN));
        // The same argument list runs in reverse, with the backup as the source; media_id is
        // written as NULL again.
        db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) SELECT %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, NULL, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s FROM %16$s;", MESSAGE_TABLE, MESSAGE_ID_COLUMN, MESSAGE_FROM_JID_COLUMN, MESSAGE_TO_JID_COLUMN, MESSAGE_TEXT_COLUMN, MESSAGE_TIMESTAMP_COLUMN, MESSAGE_THUMB_COLUMN, MESSAGE_URI_COLUMN, MESSAGE_MEDIA_ID_COLUMN, MESSAGE_MIME_TYPE_COLUMN, MESSAGE_STATE_COLUMN, MESSAGE_TYPE_COLUMN, MESSAGE_RECEIPT_ID_COLUMN, MESSAGE_RECEIPT_COUNT_COLUMN, MESSAGE_UNCOMPRESSED_COLUMN, MESSAGE_TABLE + "_backup"));
        db.execSQL(String.format("DROP TABLE %s;", MESSAGE_TABLE + "_backup"));
    }

    public void deleteDatabase() {
        // Removes the file itself, so the schema goes with the data, unlike clearAllTables, which
        // keeps the tables.
        context.deleteDatabase(DB_NAME);
    }

    public void clearAllTables() {
        // A null where clause deletes all rows. Each delete is its own statement with no shared
        // transaction, so a failure partway through leaves the earlier tables already emptied.
        getWritableDatabase().delete(ACCOUNT_TABLE, null, null);
        getWritableDatabase().delete(CHAT_TABLE, null, null);
        getWritableDatabase().delete(CONTACT_TABLE, null, null);
        getWritableDatabase().delete(GROUP_EVENT_TABLE, null, null);
        getWritableDatabase().delete(MESSAGE_TABLE, null, null);
        getWritableDatabase().delete(METADATA_TABLE, null, null);
        getWritableDatabase().delete(PARTICIPANT_TABLE, null, null);
        // sqlite_sequence holds the AUTOINCREMENT counters for message and group_event; clearing
        // it makes their ids start again from 1.
        getWritableDatabase().delete("sqlite_sequence", null, null);
    }

    private void createAccountTable(SQLiteDatabase db) {
        // Shared by onCreate and the version 16 step, so any edit changes both paths. The column
        // order must stay as the positional copy in that step expects.
        db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT, %s TEXT NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0)", ACCOUNT_TABLE, ACCOUNT_JID_COLUMN, ACCOUNT_NICKNAME_COLUMN, ACCOUNT_PHONE_NUMBER_COLUMN, ACCOUNT_VERIFIED_COLUMN, ACCOUNT_PUBLICLY_COLUMN, ACCOUNT_SUBSCRIPTION_COLUMN));
    }

    private void createChatTable(SQLiteDatabase db) {
        // Used only by onCreate; the layout equals the one the version 15 step builds for upgraded
        // databases.
        db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL, %s INTEGER NOT NULL DEFAULT 0, %s TEXT NOT NULL)", CHAT_TABLE, CHAT_JID_COLUMN, CHAT_NAME_COLUMN, CHAT_DESCRIPTION_TEXT_COLUMN, CHAT_PUBLICLY_COLUMN, CHAT_READ_ONLY_COLUMN, CHAT_SUBSCRIPTION_COLUMN, CHAT_TYPE_COLUMN, CHAT_BLOCKED_COLUMN, CHAT_CREATED_COLUMN));
    }

    private void createGroupEventTable(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT, %s TEXT, %s TEXT NOT NULL, %s TEXT NOT NULL, FOREIGN KEY (%s) REFERENCES %s(%s))", GROUP_EVENT_TABLE, GROUP_EVENT_ID_COLUMN, GROUP_EVENT_JID_COLUMN, GROUP_EVENT_TYPE_COLUMN, GROUP_EVENT_PREVIOUS_VALUE_COLUMN, GROUP_EVENT_CURRENT_VALUE_COLUMN, GROUP_EVENT_TIMESTAMP_COLUMN, GROUP_EVENT_GROUP_JID_COLUMN, GROUP_EVENT_GROUP_JID_COLUMN, CHAT_TABLE, CHAT_JID_COLUMN));
    }

    private void createContactTable(SQLiteDatabase db) {
        // On fresh installs all three columns are declared with NOT NULL or as the primary key.
        // Databases that came through step 4 keep the untyped table created there instead.
        db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT NOT NULL, %s TEXT NOT NULL)", CONTACT_TABLE, CONTACT_JID_COLUMN, CONTACT_NAME_COLUMN, CONTACT_LOOKUP_KEY_COLUMN));
    }

    private void createMessageTable(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after deletes until sqlite_sequence is
        // cleared. state and type are NOT NULL with no default, so every insert must supply them.
        // The layout matches the one addMediaIdColumn builds.
        db.execSQL(String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s TEXT, %s INTEGER, %s INTEGER NOT NULL DEFAULT 0)", MESSAGE_TABLE, MESSAGE_ID_COLUMN, MESSAGE_FROM_JID_COLUMN, MESSAGE_TO_JID_COLUMN, MESSAGE_TEXT_COLUMN, MESSAGE_TIMESTAMP_COLUMN, MESSAGE_THUMB_COLUMN, MESSAGE_URI_COLUMN, MESSAGE_MEDIA_ID_COLUMN, MESSAGE_MIME_TYPE_COLUMN, MESSAGE_STATE_COLUMN, MESSAGE_TYPE_COLUMN, MESSAGE_RECEIPT_ID_COLUMN, MESSAGE_RECEIPT_COUNT_COLUMN, MESSAGE_UNCOMPRESSED_COLUMN));
    }

    private void createMetadataTable(SQLiteDatabase db) {
        // One row per jid, with state and profile_name both allowed to be NULL.
        db.execSQL(String.format("CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT, %s TEXT)", METADATA_TABLE, METADATA_JID_COLUMN, METADATA_STATE_COLUMN, METADATA_PROFILE_NAME_COLUMN));
    }

    private void createParticipantTable(SQLiteDatabase db) {
        // The composite key, filled by %2$s and %3$s, allows a jid to appear only once per group,
        // so inserting the same pair twice fails.
        db.execSQL(String.format("CREATE TABLE %s(%s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL, PRIMARY KEY (%2$s, %3$s))", PARTICIPANT_TABLE, PARTICIPANT_GROUP_JID_COLUMN, PARTICIPANT_JID_COLUMN, PARTICIPANT_OWNER_COLUMN));
    }
}
