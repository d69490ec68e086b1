/*
 * Stores and reads chat messages in the SQLite "message" table. save turns a Message into one
 * inserted row, the update methods rewrite one or two columns, and the read methods build SQL with
 * bound parameters. Most reads turn each result row into a Message through createMessages and
 * createMessage. CHAT and BOT conversations are matched as rows between the account JID from
 * AccountRepository and the other JID, in either direction. GROUP conversations are matched by
 * to_jid alone. Building a Message also looks up a sender display name through ContactRepository
 * and MetadataRepository.
 */
package de.belvezo.messenger.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.DatabaseUtil;
import de.belvezo.messenger.util.JidUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.Pair;

import org.apache.commons.collections4.ListUtils;

public class MessageRepository extends AbstractRepository {
    /**
     * Supplies the account's own JID. It is used in one-to-one conversation filters, in the
     * pending and repeat queries, and to set the fromMe flag.
     */
    private final AccountRepository accountRepository;
    private final ContactRepository contactRepository;
    private final MetadataRepository metadataRepository;
    /**
     * Largest number of ids bound into one IN list by deleteMessages.
     */
    private static final int BATCH_SIZE = 20;
    /**
     * One week in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000. This still fits in an int
     * before being widened to long.
     */
    private static final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;

    public MessageRepository(DatabaseHandler databaseHandler, AccountRepository accountRepository, ContactRepository contactRepository, MetadataRepository metadataRepository) {
        super(databaseHandler);
        this.accountRepository = accountRepository;
        this.contactRepository = contactRepository;
        this.metadataRepository = metadataRepository;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     * Synchronized, so concurrent saves on this instance run one at a time.
     */
    public synchronized long save(Message message) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("from_jid", message.getFrom());
        values.put("to_jid", message.getTo());
        values.put("text", message.getText());
        values.put("timestamp", message.getTimestamp().getTime());

        // thumb, uri and mime_type are only put when present, so a missing value leaves the column
        // unset in the insert rather than storing the text "null".
        URI thumb = message.getThumb();
        if (thumb != null) {
            values.put("thumb", thumb.toString());
        }
        URI uri = message.getUri();
        if (uri != null) {
            values.put("uri", uri.toString());
        }
        values.put("media_id", message.getMediaId());

        String mimeType = message.getMimeType();
        if (mimeType != null) {
            values.put("mime_type", mimeType);
        }
        values.put("state", message.getState().getValue());
        values.put("type", message.getType().getValue());
        values.put("receipt_id", message.getReceiptId());
        values.put("receipt_count", message.getReceiptCount());
        values.put("uncompressed", booleanToInt(message.isUncompressed()));
        return db.insert("message", null, values);
    }

    /**
     * Deletes in chunks of BATCH_SIZE, one DELETE ... IN (?, ?, ...) per chunk. For example, 45
     * ids run three deletes with 20, 20 and 5 placeholders. An empty list yields no chunks and no
     * statement.
     */
    public void deleteMessages(List<Long> messageIds) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        List<List<Long>> partition = ListUtils.partition(messageIds, BATCH_SIZE);
        for (List<Long> messages : partition) {
            String[] params = new String[messages.size()];
            Iterator<Long> iterator = messages.iterator();
            StringBuilder query = new StringBuilder();
            int i = 0;
            // Builds one "?" per id, separated by ", ". params and the placeholder list stay the
            // same length, so every placeholder has an argument.
            while (iterator.hasNext()) {
                Long messageId = iterator.next();
                params[i++] = messageId.toString();
                query.append("?");
                if (iterator.hasNext()) {
                    query.append(", ");
                }
            }
            db.delete("message",
                    String.format("%s IN (%s)",
                            "id",
                            query),
                    params);
        }
    }

    public synchronized void updateState(long messageId, int state) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", state);
        db.update("message",
                values,
                String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    public void updateState(long messageId, Message.State state) {
        this.updateState(messageId, state.getValue());
    }

    /**
     * Moves rows from stateBlock to stateUpdate for one conversation. For GROUP the JID is matched
     * against to_jid, otherwise against from_jid. Only rows whose current state equals stateBlock
     * change, so rows in other states keep theirs.
     */
    public void updateState(String jid, Type type, Message.State stateBlock, Message.State stateUpdate) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", stateUpdate.getValue());
        db.update("message",
                values,
                String.format("%s = ? AND %s = ?", type == Type.GROUP ? "to_jid" : "from_jid", "state"),
                new String[]{jid, String.valueOf(stateBlock.getValue())});
    }

    /**
     * Moves every row in the table that is in stateBlock to stateUpdate, whatever its
     * conversation.
     */
    public void updateState(Message.State stateBlock, Message.State stateUpdate) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", stateUpdate.getValue());
        db.update("message",
                values,
                String.format("%s = ?", "state"),
                new String[]{String.valueOf(stateBlock.getValue())});
    }

    public void updateThumb(long messageId, URI thumb) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("thumb", thumb.toString());
        db.update("message",
                values,
                String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    public void updateURI(long messageId, URI uri) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        // A null uri clears the column instead of calling toString on it.
        values.put("uri", uri != null ? uri.toString() : null);
        db.update("message",
                values,
                String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    public void updateMimeType(long messageId, String mimeType) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mime_type", mimeType);
        db.update("message",
                values,
                String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    /**
     * Matches rows by exact uri text, not by id. Every row holding that URI gets the media id and
     * has its uri set to NULL in the same update.
     */
    public void updateMediaIdAndClearURI(URI uri, long mediaId) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("uri", (String) null);
        db.update("message",
                values,
                String.format("%s = ?", "uri"),
                new String[]{uri.toString()});
    }

    public void updateMediaId(long messageId, long mediaId) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        db.update("message",
                values,
                String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    /**
     * Rewrites thumb first and then uri with the same old and new strings. For example, old
     * "file:/a/" and new "file:/b/" turn "file:/a/x.jpg" into "file:/b/x.jpg" wherever it occurs
     * in either column.
     */
    public void updateThumbAndURIs(URI oldName, URI newName) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        db.execSQL(this.replaceURIQuery("thumb"), new Object[]{oldName.toString(), newName.toString()});
        db.execSQL(this.replaceURIQuery("uri"), new Object[]{oldName.toString(), newName.toString()});
    }

    public void updateURIs(URI oldName, URI newName) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        db.execSQL(this.replaceURIQuery("uri"), new Object[]{oldName.toString(), newName.toString()});
    }

    // Binds the old and the new URI as the two parameters of replace()
    private String replaceURIQuery(String column) {
        // SQLite replace() swaps every occurrence of the first argument inside the column value.
        // The IS NOT NULL filter limits the statement to rows that hold a value. The column name
        // is concatenated, so it must be one of the fixed names the callers pass.
        return "UPDATE message SET " + column + "=replace(" + column + ",?,?) WHERE " + column + " IS NOT NULL";
    }

    /**
     * Prefix match: true if any thumb or uri starts with the given URI text.
     */
    public boolean existURI(URI uri) {
        long count = DatabaseUtils.longForQuery(super.getDatabaseHandler().getReadableDatabase(),
                "SELECT COUNT(*) FROM message WHERE thumb LIKE ? OR uri LIKE ?",
                new String[]{uri.toString() + "%", uri + "%"});
        return count > 0;
    }

    /**
     * Substring match on uri only. Because LIKE is used, a "%" or "_" inside filename acts as a
     * wildcard.
     */
    public boolean existURI(String filename) {
        long count = DatabaseUtils.longForQuery(super.getDatabaseHandler().getReadableDatabase(),
                "SELECT COUNT(*) FROM message WHERE uri LIKE ?",
                new String[]{"%" + filename + "%"});
        return count > 0;
    }

    /**
     * Same substring match as existURI(String), but returns the matching messages. createMessages
     * closes the cursor.
     */
    public List<Message> getMessagesWithURI(String filename) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format(Locale.getDefault(),
                "SELECT * FROM %s WHERE %s LIKE ?",
                "message",
                "uri"), new String[]{"%" + filename + "%"});
        return this.createMessages(cursor);
    }

    public List<Message> getReceivedInternalImageVideoMessages() {
        FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        String iUri = fileSystemService.getImagesDirectory().toURI().toString();
        String vUri = fileSystemService.getVideoDirectory().toURI().toString();
        // "dir%" together with NOT LIKE "dir%/%" keeps only URIs directly inside the images or
        // video directory. For example, ".../images/a.jpg" is kept while ".../images/sub/a.jpg" is
        // excluded because a further "/" follows the prefix. Results are newest first.
        try (Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s IS NOT NULL AND ((%s LIKE ? AND %s NOT LIKE ?) OR (%s LIKE ? AND %s NOT LIKE ?)) ORDER BY %s DESC",
                "message",
                "uri",
                "uri",
                "uri",
                "uri",
                "uri",
                "timestamp"), new String[]{iUri + "%", iUri + "%/%", vUri + "%", vUri + "%/%"})) {
            return this.createMessages(cursor);
        }
    }

    /**
     * True if some thumb begins with "http" and mime_type equals the given argument exactly.
     */
    public boolean existThumbDownloadURI(String suffix) {
        long count = DatabaseUtils.longForQuery(super.getDatabaseHandler().getReadableDatabase(),
                "SELECT COUNT(*) FROM message WHERE thumb LIKE ? AND mime_type = ?",
                new String[]{"http%", suffix});
        return count > 0;
    }

    /**
     * Same filter as existThumbDownloadURI, returning the rows as messages.
     */
    public List<Message> getMessagesWithThumbDownloadURI(String mimeType) {
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase().rawQuery(
                "SELECT * FROM message WHERE thumb LIKE ? AND mime_type = ?",
                new String[]{"http%", mimeType});
        try {
            return this.createMessages(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Passes "http" as the pattern start, so it reports whether the conversation has any uri or
     * thumb beginning with "http".
     */
    public boolean existDownloadURI(String jid, Type type) {
        return this.existURI(jid, type, "http");
    }

    /**
     * Counts rows of one conversation that carry media. CHAT and BOT bind the account JID and jid
     * in both directions: (me→jid) OR (jid→me). GROUP binds only to_jid.
     */
    private boolean existURI(String jid, Type type, String suffix) {
        List<String> parameters = new ArrayList<>();
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM message");
        switch (type) {
            case CHAT:
            case BOT:
                query.append(" WHERE (")
                        .append("(from_jid = ? AND to_jid=?)")
                        .append(" OR ")
                        .append("(from_jid = ? AND to_jid=?)")
                        .append(")");
                String jidAccount = this.accountRepository.getJID();
                parameters.addAll(Arrays.asList(jidAccount, jid, jid, jidAccount));
                break;
            case GROUP:
                query.append(" WHERE (")
                        .append("to_jid").append(" = ?")
                        .append(")");
                parameters.add(jid);
                break;
        }
        // The suffix argument is matched as a prefix ("suffix%") against uri or thumb. Without it,
        // any non-null uri or thumb counts.
        if (suffix != null) {
            query.append(" AND (")
                    .append("uri LIKE ? OR thumb LIKE ?")
                    .append(")");
            parameters.addAll(Arrays.asList(suffix + "%", suffix + "%"));
        } else {
            query.append(" AND (")
                    .append("uri IS NOT NULL ")
                    .append(" OR thumb IS NOT NULL")
                    .append(")");
        }
        // Parameters were added in the same order as their placeholders: first the conversation
        // JIDs, then the two patterns.
        long count = DatabaseUtils.longForQuery(db, query.toString(),
                parameters.toArray(new String[0]));
        return count > 0;
    }

    /**
     * Collects (media_id, mime_type) pairs for one conversation, using the same JID filter as
     * existURI. Only rows with a media_id are included.
     */
    public List<Pair<Long, String>> getMediaIds(String jid, Type type) {
        List<String> parameters = new ArrayList<>();
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        StringBuilder query = new StringBuilder("SELECT media_id, mime_type FROM message");
        switch (type) {
            case CHAT:
            case BOT:
                query.append(" WHERE (")
                        .append("(from_jid = ? AND to_jid=?)")
                        .append(" OR ")
                        .append("(from_jid = ? AND to_jid=?)")
                        .append(")");
                String jidAccount = this.accountRepository.getJID();
                parameters.addAll(Arrays.asList(jidAccount, jid, jid, jidAccount));
                break;
            case GROUP:
                query.append(" WHERE (")
                        .append("to_jid").append(" = ?")
                        .append(")");
                parameters.add(jid);
                break;
        }
        query.append(" AND media_id IS NOT NULL");
        Cursor cursor = db.rawQuery(query.toString(), parameters.toArray(new String[0]));
        List<Pair<Long, String>> pairs = new ArrayList<>();
        if (cursor.moveToFirst()) {
            try {
                do {
                    int columnIndexMediaId = cursor.getColumnIndex("media_id");
                    int columnIndexMimeType = cursor.getColumnIndex("mime_type");
                    // Guards against the columns being absent from the result. A row is skipped
                    // rather than read from index -1.
                    if (columnIndexMediaId >= 0 && columnIndexMimeType >= 0) {
                        long mediaId = cursor.getLong(columnIndexMediaId);
                        String mimeType = cursor.getString(columnIndexMimeType);
                        pairs.add(new Pair<>(mediaId, mimeType));
                    }
                } while (cursor.moveToNext());
            } finally {
                // The cursor is closed in the finally block after a non-empty result, and by the
                // separate close below when the result is empty.
                cursor.close();
            }
            return pairs;
        }
        cursor.close();
        return pairs;
    }

    /**
     * Updates by row id through updateMessage.
     */
    public void updateReceiptCount(long messageId, int receiptCount) {
        ContentValues values = new ContentValues();
        values.put("receipt_count", receiptCount);
        this.updateMessage(messageId, values);
    }

    /**
     * Updates every row sharing this receipt_id, since the filter is not limited to one row.
     */
    public void updateReceiptCount(String receiptId, int receiptCount) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("receipt_count", receiptCount);
        db.update("message",
                values,
                String.format("%s = ?", "receipt_id"),
                new String[]{receiptId});
    }

    /**
     * Finds messages the account sent to from that are still DELIVERED and have a receipt id and a
     * positive receipt_count. Only messages from the last week are included, oldest first. Without
     * an account JID there is nothing to match, so an empty list is returned early.
     */
    public List<Message> findPendingDeliveredMessages(String from, Type type) {
        String jidAccount = this.accountRepository.getJID();
        if (jidAccount == null) {
            return Collections.emptyList();
        }
        // Despite its name, this value is the cutoff one week back. For example, a current time of
        // 1,000,000,000 gives 395,200,000, and only timestamps at or after that are returned.
        long currentTime = System.currentTimeMillis() - ONE_WEEK;
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ? AND %s = ? AND %s IS NOT NULL AND %s > 0 AND %s >= ? ORDER BY %s ASC",
                "message",
                "from_jid",
                "to_jid",
                "type",
                "state",
                "receipt_id",
                "receipt_count",
                "timestamp",
                "timestamp"), new String[]{jidAccount, from, String.valueOf(type.getValue()), String.valueOf(Message.State.DELIVERED.getValue()), String.valueOf(currentTime)})) {
            return this.createMessages(cursor);
        }
    }

    private void updateMessage(long messageId, ContentValues values) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        db.update("message",
                values,
                String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    /**
     * Uses page 0 with limit 1, which gives LIMIT 1 OFFSET 0 on the newest-first ordering. The
     * result is the newest non-deleted message, or null when the conversation has none.
     */
    public Message getLastMessage(String jid, Type type) {
        List<Message> messages = this.getMessages(jid, type, 0, 1);
        if (messages.size() == 1) {
            return messages.get(0);
        }
        return null;
    }

    /**
     * Every row in insertion order (ascending id), including deleted ones.
     */
    public List<Message> getAll() {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s ORDER BY %s ASC",
                "message",
                "id"), null)) {
            return this.createMessages(cursor);
        }
    }

    /**
     * All rows of one type. The SQL gives no ORDER BY, so the order is unspecified.
     */
    public List<Message> getAll(Type type) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                "message",
                "type"), new String[]{String.valueOf(type.getValue())})) {
            return this.createMessages(cursor);
        }
    }

    /**
     * getMessages returns the newest unread messages first, up to limit. Reversing them gives
     * oldest-first order within that window. For example, unread timestamps 1, 2, 3 with limit 2
     * fetch [3, 2] and return [2, 3].
     */
    public List<Message> getUnreadMessages(String jid, Type type, int limit) {
        List<Message> messages = this.getMessages(jid, type, Message.State.UNREAD, 0, limit);
        Collections.reverse(messages);
        return messages;
    }

    /**
     * Reads the single COUNT(*) row. The false branch only applies if no row comes back.
     */
    public boolean exist(Type type) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(String.format("SELECT COUNT(*) FROM %s WHERE %s = ?",
                "message",
                "type"), new String[]{String.valueOf(type.getValue())})) {
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
            return false;
        }
    }

    /**
     * All rows carrying a media id, newest first.
     */
    public List<Message> getMessagesWithMediaId() {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s IS NOT NULL ORDER BY %s DESC",
                "message",
                "media_id",
                "timestamp"), null)) {
            return this.createMessages(cursor);
        }
    }

    /**
     * Passing -1 for page and limit omits LIMIT and OFFSET, returning every non-deleted message of
     * the conversation.
     */
    public List<Message> getMessages(String jid, Type type) {
        return this.getMessages(jid, type, -1, -1);
    }

    public List<Message> getMessages(String jid, Type type, int page, int limit) {
        return getMessages(jid, type, null, page, limit);
    }

    /**
     * %s marks column names filled in by String.format, and ? marks values bound by SQLite.
     * tableComponents and parameters must be appended in the same order as their placeholders.
     * Messages in the DELETE state are always excluded, and the ordering is newest first.
     */
    public List<Message> getMessages(String jid, Type type, Message.State state, int page, int limit) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        StringBuilder query = new StringBuilder("SELECT * FROM %s WHERE");
        List<String> tableComponents = new ArrayList<>();
        List<String> parameters = new ArrayList<>();
        tableComponents.add("message");
        switch (type) {
            case CHAT:
            case BOT:
                // Matches both directions of the one-to-one conversation, so sent and received
                // messages come back together.
                query.append(" ((%s=? AND %s=?) OR (%s=? AND %s=?))");
                String jidAccount = this.accountRepository.getJID();
                parameters.addAll(Arrays.asList(jidAccount, jid, jid, jidAccount));
                tableComponents.addAll(Arrays.asList("from_jid",
                        "to_jid",
                        "from_jid",
                        "to_jid"));
                break;
            case GROUP:
                query.append(" %s=?");
                tableComponents.add("to_jid");
                parameters.add(jid);
                break;
        }
        // An optional state narrows the result. A null state, as passed by the four-argument
        // overload, skips this filter.
        if (state != null) {
            query.append(" AND %s=?");
            tableComponents.add("state");
            parameters.add(String.valueOf(state.getValue()));
        }
        query.append(" AND %s != ? ORDER BY %s DESC");
        parameters.add(String.valueOf(Message.State.DELETE.getValue()));
        tableComponents.add("state");
        tableComponents.add("timestamp");
        // A limit of -1 means unlimited. Any other value is bound as the LIMIT argument.
        if (limit != -1) {
            parameters.add(String.valueOf(limit));
            query.append(" LIMIT ?");
        }
        if (page != -1) {
            // The offset is limit * page. For example, page 2 with limit 20 binds LIMIT 20 and
            // OFFSET 40, the third page of twenty.
            parameters.add(String.valueOf(limit * page));
            query.append(" OFFSET ?;");
        }
        Object[] arraysTableComponents = tableComponents.toArray(new String[]{});
        Cursor cursor = db.rawQuery(String.format(query.toString(), arraysTableComponents), parameters.toArray(new String[0]));
        return this.createMessages(cursor);
    }

    /**
     * Runs the query built by createUriQuery with its arguments and returns the matching messages.
     */
    public List<Message> getMessagesWithURI(String from, String uri) {
        Map<String, String[]> queriesWithArgs = this.createUriQuery(from, uri);
        // The map holds exactly one entry, so the first key is the query and its value is the
        // bound argument array.
        String query = queriesWithArgs.keySet().iterator().next();
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, queriesWithArgs.get(query));
        return this.createMessages(cursor);
    }

    /**
     * Counts the rows of the same query through executeCountQuery.
     */
    public boolean existURI(String from, String filename) {
        Map<String, String[]> queriesWithArgs = this.createUriQuery(from, filename);
        String query = queriesWithArgs.keySet().iterator().next();
        return this.executeCountQuery(query, queriesWithArgs.get(query)) > 0;
    }

    /**
     * Packs one SQL string and its three arguments, the sender JID and the filename pattern twice,
     * into a single-entry map.
     */
    private Map<String, String[]> createUriQuery(String from, String filename) {
        Map<String, String[]> map = new HashMap<>();
        map.put(String.format("SELECT * FROM %s WHERE %s = ? AND (%s NOT LIKE ? OR %s NOT LIKE ?)",
                "message",
                "from_jid",
                "thumb",
                "uri"),
                new String[]{from, "%" + filename + "%", "%" + filename + "%"});
        return map;
    }

    /**
     * Exact match on uri. Returns the mime_type of the first matching row, or null when none
     * matches.
     */
    public String getMimeType(URI uri) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?",
                "mime_type",
                "message",
                "uri");
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(query, new String[]{uri.toString()})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        }
    }

    public List<Message> getDeletedMessages() {
        return this.getMessagesByStates(Message.State.DELETE);
    }

    /**
     * Loads messages whose state is any of the given states, ordered by ascending id.
     */
    private List<Message> getMessagesByStates(Message.State... states) {
        List<Integer> stateValues = new ArrayList<>();
        for (Message.State state : states) {
            stateValues.add(state.getValue());
        }
        // createINParams fills the builder with the placeholders and returns the bind arguments
        StringBuilder placeholders = new StringBuilder();
        String[] params = DatabaseUtil.createINParams(stateValues, placeholders);
        String query = String.format("SELECT * FROM %s WHERE %s IN (%s) ORDER BY %s ASC",
                "message",
                "state",
                placeholders,
                "id");
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        return this.createMessages(db.rawQuery(query, params));
    }

    /**
     * Selects the account's own text messages without a uri, ordered by id. It matches rows in
     * ERROR or PROGRESS of any type, and CHAT rows in REJECTED.
     */
    public List<Message> getRepeatMessages() {
        String jidAccount = this.accountRepository.getJID();
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND (%s IN (?,?) OR (%s = ? AND %s = ?)) AND %s IS NOT NULL AND %s IS NULL ORDER BY %s ASC",
                "message",
                "from_jid",
                "state",
                "type",
                "state",
                "text",
                "uri",
                "id");
        // Arguments follow the placeholder order: from_jid, the two IN states, then type = CHAT
        // and state = REJECTED.
        Cursor cursor = db.rawQuery(query, new String[]{jidAccount, String.valueOf(Message.State.ERROR.getValue()), String.valueOf(Message.State.PROGRESS.getValue()), String.valueOf(Type.CHAT.getValue()), String.valueOf(Message.State.REJECTED.getValue())});
        return this.createMessages(cursor);
    }

    /**
     * If several rows share the receipt id, only the first returned row is used. With no match the
     * result is null.
     */
    public Message findMessageByReceiptId(String receiptId) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "message",
                "receipt_id");
        try (Cursor cursor = db.rawQuery(query, new String[]{receiptId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return this.createMessage(cursor);
        }
    }

    /**
     * Returns the state of the first row with this receipt id, mapped through
     * Message.State.findByValue. With no match the result is null.
     */
    public Message.State findMessageState(String receiptId) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        String query = String.format("SELECT %s FROM %s WHERE %s = ?",
                "state",
                "message",
                "receipt_id");
        try (Cursor cursor = db.rawQuery(query, new String[]{receiptId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int stateValue = cursor.getInt(0);
            return Message.State.findByValue(stateValue);
        }
    }

    public boolean exist(String receiptId) {
        // A null receipt id returns false before any query is run.
        if (receiptId == null) {
            return false;
        }
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        try (Cursor cursor = db.query("message",
                null,
                String.format("%s = ?", "receipt_id"),
                new String[]{receiptId},
                null,
                null,
                null)) {
            int count = cursor.getCount();
            return count > 0;
        }
    }

    /**
     * Binds one placeholder per Type value, so all types are included. The count is the number of
     * distinct (from_jid, to_jid) pairs among UNREAD rows.
     */
    public int getNumberOfAllUnreadChats() {
        StringBuilder typePlaceholders = new StringBuilder();
        String[] uniqueTypes = DatabaseUtil.createINParams(Arrays.stream(Type.values())
                .map(type -> String.valueOf(type.getValue()))
                .collect(Collectors.toList()), typePlaceholders);
        String query = String.format("SELECT DISTINCT %s, %s FROM %s WHERE %s = ? AND %s IN (%s)",
                "from_jid",
                "to_jid",
                "message",
                "state",
                "type", typePlaceholders);
        List<String> params = new ArrayList<>();
        params.add(String.valueOf(Message.State.UNREAD.getValue()));
        params.addAll(Arrays.asList(uniqueTypes));
        // executeCountQuery counts result rows, so with DISTINCT it counts pairs, not messages.
        int count = this.executeCountQuery(query, params.toArray(new String[params.size()]));
        return count;
    }

    /**
     * Counts UNREAD messages of one conversation of the given type. GROUP conversations are
     * matched on to_jid, others on from_jid.
     */
    public int getNumberOfUnreadMessages(String from, Type type) {
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?",
                "message",
                type == Type.GROUP ? "to_jid" : "from_jid",
                "state",
                "type");
        int count = this.executeCountQuery(query, new String[]{from, String.valueOf(Message.State.UNREAD.getValue()), String.valueOf(type.getValue())});
        return count;
    }

    /**
     * Counts every UNREAD row across all conversations and types.
     */
    public int getSumOfAllUnreadMessages() {
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                "message",
                "state");
        int count = this.executeCountQuery(query, new String[]{String.valueOf(Message.State.UNREAD.getValue())});
        return count;
    }

    /**
     * Collects the JIDs that have messages in the given state. It takes senders for CHAT and BOT
     * and the group JID (to_jid) for GROUP. Merging into one set drops JIDs that occur in more
     * than one query.
     */
    public Set<String> getUniqueJids(Message.State state) {
        Set<String> uniqueJIDs = new HashSet<>();
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursorFrom = db.query(true, "message", new String[]{"from_jid"}, String.format("%s=? AND %s=?", "state", "type"), new String[]{String.valueOf(state.getValue()), String.valueOf(Type.CHAT.getValue())}, null, null, null, null);
        Cursor cursorTo = db.query(true, "message", new String[]{"to_jid"}, String.format("%s=? AND %s=?", "state", "type"), new String[]{String.valueOf(state.getValue()), String.valueOf(Type.GROUP.getValue())}, null, null, null, null);
        Cursor cursorFromBot = db.query(true, "message", new String[]{"from_jid"}, String.format("%s=? AND %s=?", "state", "type"), new String[]{String.valueOf(state.getValue()), String.valueOf(Type.BOT.getValue())}, null, null, null, null);
        uniqueJIDs.addAll(this.executeUniqueJidQuery(cursorFrom));
        uniqueJIDs.addAll(this.executeUniqueJidQuery(cursorTo));
        uniqueJIDs.addAll(this.executeUniqueJidQuery(cursorFromBot));
        return uniqueJIDs;
    }

    /**
     * Reads column 0 of each row, the single selected JID column, and always closes the cursor.
     */
    private Set<String> executeUniqueJidQuery(Cursor cursor) {
        Set<String> uniqueJIDs = new HashSet<>();
        try {
            while (cursor.moveToNext()) {
                String jid = cursor.getString(0);
                uniqueJIDs.add(jid);
            }
        } finally {
            cursor.close();
        }
        return uniqueJIDs;
    }

    /**
     * Counts by loading the result and reading getCount, not by COUNT(*). It therefore accepts any
     * SELECT, including SELECT * and DISTINCT queries.
     */
    public int executeCountQuery(String query, String[] params) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        try (Cursor cursorFrom = db.rawQuery(query, params)) {
            return cursorFrom.getCount();
        }
    }

    /**
     * Walks the cursor from before the first row and closes it in finally, even if building a
     * Message throws. Callers must not use the cursor afterwards.
     */
    private List<Message> createMessages(Cursor cursor) {
        try {
            List<Message> messages = new ArrayList<>();
            while (cursor.moveToNext()) {
                Message message = this.createMessage(cursor);
                messages.add(message);
            }
            return messages;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads columns by position, in this order: id, from_jid, to_jid, text, timestamp, thumb, uri,
     * media_id, mime_type, state, type, receipt_id, receipt_count, uncompressed. It depends on
     * SELECT * returning that column order, and it is also used for single-row lookups.
     */
    private Message createMessage(Cursor cursor) {
        Message message = new Message();
        message.setId(cursor.getLong(0));
        message.setFrom(cursor.getString(1));
        message.setTo(cursor.getString(2));
        message.setText(cursor.getString(3));
        message.setTimestamp(new Date(cursor.getLong(4)));

        String thumb = cursor.getString(5);
        if (thumb != null) {
            message.setThumb(URI.create(thumb));
        }
        String uri = cursor.getString(6);
        if (uri != null) {
            message.setUri(URI.create(uri));
        }
        // Checks for NULL first because getLong would yield 0 for a NULL column. This keeps "no
        // media" distinct from media id 0.
        boolean isNull = cursor.isNull(7);
        if (!isNull) {
            message.setMediaId(cursor.getLong(7));
        } else {
            message.setMediaId(null);
        }

        message.setMimeType(cursor.getString(8));
        message.setState(Message.State.findByValue(cursor.getInt(9)));
        message.setType(Type.findByValue(cursor.getInt(10)));
        message.setReceiptId(cursor.getString(11));
        message.setReceiptCount(cursor.getInt(12));
        message.setUncompressed(intToBoolean(cursor.getInt(13)));

        // Sender naming: a contact name is used when known. Otherwise the profile name from
        // metadata is stored separately, and the display name falls back to one derived from the
        // JID by JidUtil.
        String from = message.getFrom();
        String name = this.contactRepository.getName(from);
        if (name == null) {
            message.setFromProfileName(this.metadataRepository.getProfileName(from));
            name = JidUtil.createName(from);
        }
        message.setFromName(name);
        // fromMe is true only when the sender equals the account JID.
        message.setFromMe(message.getFrom().equals(this.accountRepository.getJID()));
        return message;
    }
}
