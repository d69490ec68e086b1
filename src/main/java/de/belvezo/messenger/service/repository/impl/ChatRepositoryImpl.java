package de.belvezo.messenger.service.repository.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.comparator.ChatComparator;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.DatabaseUtil;
import de.belvezo.messenger.xmpp.manager.ChatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Repository implementation for {@link Chat}.
 */
public class ChatRepositoryImpl extends AbstractRepository implements ChatRepository {

    /** Reference to the MessageRepository. */
    private MessageRepository messageRepository;
    /** Reference to the AccountRepository. */
    private AccountRepository accountRepository;
    /** Reference to the FileSystemService. */
    private FileSystemService fileSystemService;

    /**
     * Creates a ChatRepositoryImpl with the given {@link DatabaseHandler}.
     *
     * @param databaseHandler A reference of the {@link DatabaseHandler}
     * @param accountRepository A reference of the object {@link AccountRepository }
     * @param messageRepository A reference of the object {@link MessageRepository }
     * @param fileSystemService A reference of the object {@link FileSystemService }
     */
    public ChatRepositoryImpl(DatabaseHandler databaseHandler, AccountRepository accountRepository,
                              MessageRepository messageRepository, FileSystemService fileSystemService) {
        super(databaseHandler);
        this.accountRepository = accountRepository;
        this.messageRepository = messageRepository;
        this.fileSystemService = fileSystemService;
    }

    /**
     * Saves the chat into the database and creates a new chat with the
     * current time of the device.
     *
     * @param jid JID of the chat
     * @param name the name of the chat
     * @param type the {@link Type}
     * @return the saved chat
     */
    @Override
    public Chat save(String jid, String name, Type type) {
        // The creation time is taken from the device clock at the moment of saving.
        return save(jid, name, new Date(), type);
    }

    /**
     * Saves the chat into the database, returns saved chat.
     *
     * @param jid JID of the chat
     * @param name the name of the chat
     * @param created date of the creation of the chat
     * @param type the {@link Type}
     * @return the saved chat
     */
    @Override
    public Chat save(String jid, String name, Date created, Type type) {
        SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("name", name);
        values.put("type", type.getValue());
        // New chats always start unblocked.
        values.put("blocked", 0);
        // Stored as milliseconds since the epoch; createChat and getCreatedDates turn the long
        // back into a Date.
        values.put("created", created.getTime());

        database.insert("chat", null, values);

        // The chat is read back by JID rather than built from the arguments, so the result
        // reflects what the table holds. It is null when no row with that JID exists, since the
        // insert result is not checked.
        return get(jid);
    }

    /**
     * Updates the chat entry with the given data of the {@link Chat}.
     *
     * @param chat the chat to be updated
     */
    @Override
    public void update(Chat chat) {
        SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", chat.getName());
        values.put("type", chat.getType().getValue());
        values.put("blocked", chat.isBlocked() ? 1 : 0);
        // getCreated() must not be null here. The JID is only the match key and is never changed
        // by this update.
        values.put("created", chat.getCreated().getTime());

        // Rows are matched by JID only; when nothing matches, nothing is written and nothing is
        // reported.
        database.update("chat", values,
                String.format("%s = ?", "jid"), new String[]{chat.getJid()});
    }


    /**
     * Deletes the chat from the database which matches the given jid.
     *
     * @param jid JID of the chat
     */
    @Override
    public void delete(String jid) {
        SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
        database.delete("chat", String.format("%s = ?",
                "jid"), new String[]{jid});
    }

    /**
     * Returns all chats of the {@link DatabaseHandler}. These are a list of {@link Chat}
     * domain objects.
     *
     * @return List off all chats
     */
    @Override
    public List<Chat> getAll() {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s", "chat"), null);

        // Rows come back sorted by ChatComparator, not in table order.
        return createChats(cursor);
    }

    /**
     * Returns all chats of the {@link DatabaseHandler} of the given type. These are a list of {@link Chat}
     * domain objects.
     *
     * @param type the {@link Type}
     * @return List off all chats
     */
    @Override
    public List<Chat> getAll(Type type) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                        "chat", "type"),
                        new String[]{String.valueOf(type.getValue())});

        return createChats(cursor);
    }

    /**
     * Returns all chat with the given JIDs. These are a list of {@link Chat}
     * domain objects.
     *
     * @param jids the JIDs of the searched chat
     * @return List of all chats which the matches given JIDs
     */
    @Override
    public List<Chat> getAllByJids(List<String> jids) {
        StringBuilder placeholder = new StringBuilder();
        // createINParams fills the placeholder builder with the text for the IN list and returns
        // the values to bind in the same order. Unlike ContactRepositoryImpl.getAll, the list is
        // passed on without an empty or null check.
        String[] selectionArgs = DatabaseUtil.createINParams(jids, placeholder);

        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s WHERE %s IN (%s)",
                        "chat", "jid", placeholder),
                        selectionArgs);

        return createChats(cursor);
    }

    /**
     * Returns all unblocked chats of the {@link DatabaseHandler}. These are a list of {@link Chat}
     * domain objects.
     *
     * @return List of all chats
     */
    @Override
    public List<Chat> getUnblockedChats() {
        // Only rows whose blocked flag is 0 are returned; setBlocked writes 1 or 0 through
        // booleanToInt.
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                        "chat", "blocked"),
                        new String[]{String.valueOf(0)});

        return createChats(cursor);
    }

    /**
     * Creates the chats from the {@link Cursor} and sorts them with the
     * {@link ChatComparator}.
     *
     * @param cursor the cursor results of the chats
     * @return List of all chats
     */
    private List<Chat> createChats(Cursor cursor) {
        // The cursor is closed in finally, also when building a chat throws. Each row triggers
        // further message and file-system lookups while the cursor stays open.
        try {
            List<Chat> chats = new ArrayList<>();
            while (cursor.moveToNext()) {
                chats.add(createChat(cursor));
            }

            // Sorting here gives every list method the same order, whatever the query.
            Collections.sort(chats, new ChatComparator());

            return chats;

        } finally {
            cursor.close();
        }
    }

    /**
     * Returns all JIDs of the {@link DatabaseHandler} of a specific {@link Type}.
     * These are a list of strings.
     *
     * @param type the {@link Type}
     * @return List off all JIDs of the given type
     */
    @Override
    public List<String> getAllJids(Type type) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT %s FROM %s WHERE %s = ?",
                        "jid", "chat",
                        "type"), new String[]{String.valueOf(type.getValue())});

        try {
            List<String> jids = new ArrayList<>();
            while (cursor.moveToNext()) {
                jids.add(cursor.getString(0));
            }

            return jids;

        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the chat of the {@link DatabaseHandler} which matches the JID.
     *
     * @param jid the JID of the searched chat
     * @return the chat which the matches the given JID
     */
    @Override
    public Chat get(String jid) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .query("chat", null,
                        String.format("%s = ?", "jid"),
                        new String[]{jid}, null, null, null);

        try {
            if (cursor.moveToNext()) {
                return createChat(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Gets the name of the chat.
     *
     * @param jid the JID of the chat
     * @return the name of the chat
     */
    @Override
    public String getName(String jid) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .query("chat",
                        new String[]{"name"}, "jid = ?",
                        new String[]{jid}, null, null, null);

        try {
            if (cursor.moveToNext()) {
                // Null both when no chat has this JID and when its stored name is NULL.
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Saves the chat name which belong to the given JID.
     *
     * @param jid the JID of the chat
     * @param name the name of the chat
     */
    @Override
    public void setName(String jid, String name) {
        SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);
        database.update("chat", values,
                String.format("%s = ?", "jid"), new String[]{jid});
    }

    /**
     * Checks if the given type exists in the {@code chat} table.
     *
     * @param type the type of a chat
     * @return whether the type exists or not
     */
    @Override
    public boolean exist(Type type) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT COUNT(*) FROM %s WHERE %s = ?",
                "chat", "type"), new String[]{String.valueOf(type.getValue())});

        try {
            if(cursor.moveToNext()) {
                // COUNT(*) yields one row; true when at least one chat of this type exists.
                return cursor.getInt(0) > 0;
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    /**
     * Count the number of entries of a given type from the {@link DatabaseHandler}.
     *
     * @param type the type of the counted data
     * @return number of entries of the given type
     */
    @Override
    public int count(Type type) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT COUNT(*) FROM %s WHERE %s = ?",
                        "chat", "type"),
                        new String[]{String.valueOf(type.getValue())});

        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        // -1 signals that the cursor returned no row, as distinct from a count of 0.
        return -1;
    }

    /**
     * Returns all created dates of each chat from the database.
     *
     * @param type the type of the data
     * @return Map of JIDs mapped to the created date
     */
    @Override
    public Map<String, Date> getCreatedDates(Type type) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT %s, %s FROM %s WHERE %s = ?",
                        "jid", "created",
                        "chat", "type"),
                        new String[]{String.valueOf(type.getValue())});

        try {
            // LinkedHashMap keeps cursor order. If a JID appeared twice, the later row's date
            // would replace the earlier one.
            Map<String, Date> createdDates = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                createdDates.put(cursor.getString(0), new Date(cursor.getLong(1)));
            }

            return createdDates;

        } finally {
            cursor.close();
        }
    }

    /**
     * Checks if the {@link DatabaseHandler} contains the chat with the given {@param jid}
     * and return true if the chat exists, {@code false} otherwise.
     *
     * @param jid the JID of the chat
     * @return if the chat exist or not
     */
    @Override
    public boolean exist(String jid) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .query("chat",
                        new String[]{"jid"}, "jid = ?",
                        new String[]{jid}, null, null, null);

        try {
            if (cursor.moveToNext()) {
                // True only for exactly one matching row; two rows with the same JID give false.
                return cursor.getCount() == 1;
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    /**
     * Reads out all data from the cursor and creates out of them {@link Chat}
     * objects.
     *
     * @param cursor the database cursor
     * @return the created chat
     */
    private Chat createChat(Cursor cursor) {
        // Column indices follow the table's column order as returned by SELECT * and by a query
        // with a null projection: jid 0, name 1, type 2, blocked 3, created 4. Reordering the
        // columns breaks every reader here.
        Chat chat = new Chat();
        String jid = cursor.getString(0);
        chat.setJid(jid);
        chat.setName(cursor.getString(1));
        // The type must be set before the unread count and the last message are read, since both
        // pass chat.getType(); isGroup is asked after it too.
        chat.setType(Type.findByValue(cursor.getInt(2)));
        // Only 1 counts as blocked, matching intToBoolean.
        chat.setBlocked(cursor.getInt(3) == 1);
        chat.setNumberOfUnreadMessages(messageRepository.getNumberOfUnreadMessages(jid, chat.getType()));
        chat.setProfilePicture(fileSystemService.getProfilePictureByJid(jid));
        chat.setLastMessage(messageRepository.getLastMessage(jid, chat.getType()));
        chat.setCreated(new Date(cursor.getLong(4)));

        // group chats have no state
        chat.setState(chat.isGroup() ? null : ChatManager.INSTANCE.getState(jid));

        return chat;
    }

    /**
     * Saves the boolean for blocking setting to the chat of the {@link DatabaseHandler}.
     *
     * @param jid the JID of the chat
     * @param blockedSetting if it is blocked or not
     */
    @Override
    public void setBlocked(String jid, boolean blockedSetting) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("blocked", booleanToInt(blockedSetting));

        db.update("chat", values,
                String.format("%s = ?", "jid"), new String[]{jid});
    }

    /**
     * Checks if the {@link DatabaseHandler} contains the chat with the given {@param jid}
     * is blocked or not.
     *
     * @param jid the JID of the chat
     * @return chat blocked or not
     */
    @Override
    public boolean isBlocked(String jid) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .query("chat", new String[]{"blocked"},
                        "jid = ?",
                        new String[]{jid}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                // A JID with no chat row reads as not blocked.
                return intToBoolean(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    public AccountRepository getAccountRepository() {
        return accountRepository;
    }

    public FileSystemService getFileSystemService() {
        return fileSystemService;
    }
}
