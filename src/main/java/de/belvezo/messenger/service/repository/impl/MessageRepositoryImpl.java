/*
 * Stores and reads chat and group messages in the SQLite "message" table, using the database
 * handler passed to the base repository. Writes build ContentValues or bound SQL and go to the
 * writable database. Reads use String.format to put the table and column names into SELECT
 * statements, bind values as ? arguments, and pass the cursor to createMessages, which turns every
 * row into a Message and closes the cursor. Conversation queries need the account's own JID from
 * the account repository to match both directions of a chat. The contact and metadata repositories
 * only add names to each Message as it is built. Count helpers run a query and return the cursor's
 * row count.
 */
package de.belvezo.messenger.service.repository.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.DatabaseUtil;
import de.belvezo.messenger.xmpp.util.JidUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;

public class MessageRepositoryImpl extends AbstractRepository implements MessageRepository {
    /**
     * Supplies the account's own JID, which is used to match both directions of a chat and to set
     * each message's fromMe flag.
     */
    private AccountRepository accountRepository;
    /**
     * Resolves a display name for the sender; when it returns null, the name is derived from the
     * JID instead.
     */
    private ContactRepository contactRepository;
    /**
     * Consulted only for group messages, to attach the sender's profile name.
     */
    private MetadataRepository metadataRepository;

    public MessageRepositoryImpl(
            DatabaseHandler databaseHandler,
            AccountRepository accountRepository,
            ContactRepository contactRepository,
            MetadataRepository metadataRepository) {
        super(databaseHandler);
        this.accountRepository = accountRepository;
        this.contactRepository = contactRepository;
        this.metadataRepository = metadataRepository;
    }

    /**
     * Inserts one row and returns the new row id, which Android's insert returns as -1 when the
     * insert fails. The timestamp is stored as epoch milliseconds and the uncompressed flag as an
     * int, so createMessage must read them back the same way.
     */
    @Override
    public synchronized long save(Message message) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("from_jid", message.getFrom());
        contentValues.put("to_jid", message.getTo());
        contentValues.put("text", message.getText());
        contentValues.put("timestamp", message.getTimestamp().getTime());

        // thumb, uri and mime_type are only put when non-null, so a missing value leaves the
        // column to its table default instead of binding a value.
        URI thumb = message.getThumb();
        if(thumb != null){
            contentValues.put("thumb", thumb.toString());
        }

        URI uri = message.getUri();
        if(uri != null){
            contentValues.put("uri", uri.toString());
        }

        String mimeType = message.getMimeType();
        if(mimeType != null){
            contentValues.put("mime_type", mimeType);
        }

        // State and type are stored by their numeric values and mapped back with findByValue in
        // createMessage, so those numbers must stay stable.
        contentValues.put("state", message.getState().getValue());
        contentValues.put("type", message.getType().getValue());
        contentValues.put("receipt_id", message.getReceiptId());
        contentValues.put("receipt_count", message.getReceiptCount());
        contentValues.put("uncompressed", booleanToInt(message.isUncompressed()));

        return db.insert("message", null, contentValues);
    }

    /**
     * Deletes the rows with the given ids, at most 20 ids per DELETE, so each statement carries a
     * bounded number of bind arguments. For 45 ids the partitions hold 20, 20 and 5 ids, giving
     * three statements, the last being "id IN (?, ?, ?, ?, ?)". An empty list yields no partitions
     * and runs no statement.
     */
    @Override
    public void deleteMessages(List<Long> messageIds) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();

        List<List<Long>> partitions = ListUtils.partition(messageIds, 20);
        for(List<Long> partition : partitions) {
            String[] whereArgs = new String[partition.size()];

            // i indexes whereArgs in step with the placeholders, so the nth ? binds the nth id of
            // the partition.
            int i = 0;
            Iterator<Long> iterator = partition.iterator();
            StringBuilder arg = new StringBuilder();
            while(iterator.hasNext()) {
                Long messageId = iterator.next();

                whereArgs[i++] = messageId.toString();

                // Add ? to inQuery
                arg.append("?");
                // Check if at the end
                if(iterator.hasNext()) {
                    arg.append(", ");
                }
            }

            // Only the placeholder list is formatted into the SQL; the ids themselves travel as
            // bind arguments.
            db.delete("message", String.format("%s IN (" + arg.toString() + ")", "id"), whereArgs);
        }
    }

    /**
     * Sets the raw state value on the one row matched by id; nothing changes if the id does not
     * exist.
     */
    @Override
    public synchronized void updateState(long messageId, int state) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", state);
        db.update("message", contentValues, String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    /**
     * Stores the enum's numeric value through the int overload.
     */
    @Override
    public void updateState(long messageId, Message.State state) {
        updateState(messageId, state.getValue());
    }

    /**
     * Moves the messages of one conversation from oldState to newState and leaves rows in other
     * states untouched. For a CHAT the JID is matched against from_jid, so only messages received
     * from that contact change; for any other type it is matched against to_jid. Example: with
     * oldState UNREAD on a chat, only that contact's unread incoming rows change.
     */
    @Override
    public void updateState(String jid, Type type,
                            Message.State oldState, Message.State newState) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("state", newState.getValue());

        String jidColumn = (type == Type.CHAT ? "from_jid" : "to_jid");
        db.update("message", contentValues, String.format("%s = ? AND %s = ?", jidColumn, "state"),
                new String[]{jid, String.valueOf(oldState.getValue())});
    }

    /**
     * Same transition over the whole table, whatever the conversation or type.
     */
    @Override
    public void updateState(Message.State oldState, Message.State newState) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", newState.getValue());
        db.update("message", contentValues, String.format("%s = ?", "state"),
                new String[]{String.valueOf(oldState.getValue())});
    }

    /**
     * Replaces the thumb of one message; path must be non-null because toString is called on it.
     */
    @Override
    public void updateThumb(long messageId, URI path) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("thumb", path.toString());
        db.update("message", contentValues, String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    /**
     * Same as updateThumb, but for the uri column.
     */
    @Override
    public void updateURI(long messageId, URI path){
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uri", path.toString());
        db.update("message", contentValues, String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    /**
     * Rewrites uri only in rows whose uri equals oldUri exactly; unlike updateURIs, a longer uri
     * that merely contains oldUri is not changed.
     */
    @Override
    public void updateURI(URI oldUri, URI newUri) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uri", newUri.toString());
        db.update("message", contentValues, String.format("%s = ?", "uri"),
                new String[]{oldUri.toString()});
    }

    /**
     * Replaces the oldUri text with newUri inside both the thumb and the uri columns of all
     * messages. The bind array is ordered old then new to match the two ? in replaceURIQuery. Two
     * separate UPDATEs run, thumb first.
     */
    @Override
    public void updateThumbAndURIs(URI oldUri, URI newUri) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        Object[] bindArgs = {oldUri.toString(), newUri.toString()};
        db.execSQL(replaceURIQuery("thumb"), bindArgs);
        db.execSQL(replaceURIQuery("uri"), bindArgs);
    }

    /**
     * Like updateThumbAndURIs, but touches only the uri column.
     */
    @Override
    public void updateURIs(URI oldUri, URI newUri) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        db.execSQL(replaceURIQuery("uri"), new Object[]{oldUri.toString(), newUri.toString()});
    }

    // Replaces the old URI part by the new one in the given column; expects the old and new URI as bind args
    private String replaceURIQuery(String column){
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE message").append(" ");
        sb.append("SET").append(" ");
        // SQLite's replace(X,Y,Z) swaps every occurrence of Y in X for Z. With old "file:/a/" and
        // new "file:/b/", a value "file:/a/x.jpg" becomes "file:/b/x.jpg", and values without the
        // old text stay as they are. The column name is concatenated into the SQL; callers pass
        // only the literals thumb and uri.
        sb.append(column).append("=").append("replace(").append(column).append(",?,?)").append(" ");
        sb.append("WHERE").append(" ");
        // Rows where the column is NULL are skipped, since there is nothing in them to replace.
        sb.append(column).append(" IS NOT NULL");

        return sb.toString();
    }

    /**
     * True when any message's thumb or uri starts with the given URI, because the bound pattern is
     * the URI followed by %. Example: "file:/media/" matches a uri "file:/media/img.jpg". The same
     * string is bound twice, once per LIKE.
     */
    @Override
    public boolean existURI(URI uri) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT").append(" ");
        sb.append("COUNT(*)").append(" ");
        sb.append("FROM").append(" ");
        sb.append("message").append(" ");
        sb.append("WHERE").append(" ");
        sb.append("thumb").append(" ").append("LIKE").append(" ?").append(" ");
        sb.append("OR").append(" ");
        sb.append("uri").append(" ").append("LIKE").append(" ?");

        // longForQuery returns the first column of the first row, which here is the COUNT.
        return DatabaseUtils.longForQuery(db, sb.toString(),
                new String[]{uri.toString() + "%", uri.toString() + "%"}) > 0;
    }

    /**
     * True for any message in the conversation that has a uri or a thumb at all.
     */
    @Override
    public boolean existURI(String jid, Type type) {
        return existURI(jid, type, null);
    }

    /**
     * True only for messages whose uri or thumb starts with "http".
     */
    @Override
    public boolean existDownloadURI(String jid, Type type){
        return existURI(jid, type, "http");
    }

    /**
     * Counts the conversation's messages that carry a uri or thumb, optionally limited to a
     * prefix. The WHERE text and args grow together, so every ? appended must be matched by an
     * entry added to args in the same position.
     */
    private boolean existURI(String jid, Type type, String filter) {
        List<String> args = new ArrayList<>();

        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT").append(" ");
        sb.append("COUNT(*)").append(" ");
        sb.append("FROM").append(" ");
        sb.append("message").append(" ");

        switch (type){
            case CHAT:
                sb.append("WHERE").append(" ");
                // Matches the chat in both directions: from account to contact, or from contact to
                // account.
                sb.append("((").append("from_jid").append(" = ").append("?").append(" AND ").append("to_jid").append("=").append("?").append(")").append(" ");
                sb.append("OR").append(" ");
                sb.append("(").append("from_jid").append(" = ").append("?").append(" AND ").append("to_jid").append("=").append("?").append("))");

                String accountJid = this.accountRepository.getJID();

                // The order must mirror the placeholders above: from=account, to=contact, then
                // from=contact, to=account.
                args.addAll(Arrays.asList(accountJid, jid, jid, accountJid));

                break;
            case GROUP:
                sb.append("WHERE").append(" ");
                // For groups, only to_jid is compared with the given JID.
                sb.append("(").append("to_jid").append(" = ").append("?").append(")");

                args.addAll(Arrays.asList(jid));

                break;
            default:
                break;
        }

        // With a prefix such as "http", a match in either column counts; the prefix is bound
        // twice, once per LIKE.
        if(filter != null){
            sb.append(" AND ");
            sb.append("(").append("uri").append(" LIKE ").append("?").append(" OR ").append("thumb").append(" LIKE ").append("?").append(")");

            args.addAll(Arrays.asList(filter + "%", filter + "%"));
        }else{
            // Without a prefix, any non-null uri or thumb counts.
            sb.append(" AND ");
            sb.append("(").append("uri").append(" IS NOT NULL ").append(" OR ").append("thumb").append(" IS NOT NULL").append(")");
        }

        long count = DatabaseUtils.longForQuery(db, sb.toString(), args.toArray(new String[args.size()]));

        return count > 0;
    }

    /**
     * Stores the given receipt count as is; it does not add to the existing value.
     */
    @Override
    public void updateReceiptCount(long messageId, int receiptCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("receipt_count", receiptCount);
        updateMessage(messageId, contentValues);
    }

    /**
     * Shared single-row update keyed by id.
     */
    private void updateMessage(long messageId, ContentValues contentValues) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        db.update("message", contentValues, String.format("%s = ?", "id"),
                new String[]{String.valueOf(messageId)});
    }

    /**
     * Reuses the paged query with page 0 and limit 1, which yields the row with the highest id
     * that is not in DELETE state. Returns null for a conversation with no such row.
     */
    @Override
    public Message getLastMessage(final String jid, final Type type) {
        final List<Message> lastMessage = getMessages(jid, type, 0, 1);
        return (lastMessage.size() == 1 ? lastMessage.get(0) : null);
    }

    /**
     * Returns every message of the given type in whatever order SQLite gives them. DELETE-state
     * rows are included, because no state filter is applied.
     */
    @Override
    public List<Message> getAll(Type type) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        StringBuilder selectQuery = new StringBuilder();

        String[] args = {String.valueOf(type.getValue())};

        selectQuery.append("SELECT").append(" ");
        selectQuery.append("*").append(" ");
        selectQuery.append("FROM").append(" %s ");
        selectQuery.append("WHERE").append(" %s = ?");

        return createMessages(db.rawQuery(String.format(selectQuery.toString(), "message", "type"), args));
    }

    /**
     * Newest first by timestamp, capped at limit; the limit is passed as a bound string.
     */
    @Override
    public List<Message> getMessages(Message.State state, int limit){
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();

        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT * FROM %s WHERE %s=? ORDER BY %s DESC LIMIT ?");

        return createMessages(db.rawQuery(String.format(selectQuery.toString(), "message", "state", "timestamp"),
                new String[] {String.valueOf(state.getValue()), String.valueOf(limit)}));
    }

    /**
     * The query returns the newest limit unread rows by descending id, and reversing puts the
     * result oldest first. Example: with unread ids 5 to 12 and limit 3, the query gives 12, 11,
     * 10 and the caller gets 10, 11, 12.
     */
    @Override
    public List<Message> getUnreadMessages(String jid, Type type, int limit){
        final List<Message> unreadMessages = getMessages(jid, type, Message.State.UNREAD, 0, limit);
        Collections.reverse(unreadMessages);

        return unreadMessages;
    }

    /**
     * Same reversal across all conversations, ordered by timestamp instead of id.
     */
    @Override
    public List<Message> getUnreadMessages(int limit){
        final List<Message> unreadMessages = getMessages(Message.State.UNREAD, limit);
        Collections.reverse(unreadMessages);

        return unreadMessages;
    }

    /**
     * True when at least one row of the given type exists, read from the single COUNT(*) column.
     */
    @Override
    public boolean exist(Type type) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        String[] args = {String.valueOf(type.getValue())};
        final Cursor cursor = db.rawQuery(String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", "message", "type"), args);
        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Passing -1 for both page and limit leaves out LIMIT and OFFSET, so the whole conversation is
     * returned.
     */
    @Override
    public List<Message> getMessages(String jid, Type type) {
        return getMessages(jid, type, -1, -1);
    }

    /**
     * No state filter; only the DELETE exclusion applies.
     */
    @Override
    public List<Message> getMessages(String jid, Type type, int page, int limit) {
        return getMessages(jid, type, null, page, limit);
    }

    /**
     * Builds the conversation query in two parallel lists: columns fills the %s slots in order and
     * args fills the ? slots in order, so both must grow in the same sequence as the SQL text. The
     * table name is the first columns entry because the first %s is the FROM target. Rows in
     * DELETE state are always excluded, and results are newest first by id.
     */
    @Override
    public List<Message> getMessages(String jid, Type type, Message.State state, int page, int limit) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();

        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT * FROM %s WHERE");

        List<String> columns = new ArrayList<>();
        List<String> args = new ArrayList<>();
        columns.add("message");

        switch (type) {
            case CHAT:
                // Matches both directions of the chat, as in the private existURI.
                selectQuery.append(" ((%s=? AND %s=?) OR");
                selectQuery.append(" (%s=? AND %s=?))");

                String accountJid = this.accountRepository.getJID();

                args.addAll(Arrays.asList(accountJid, jid, jid, accountJid));
                columns.addAll(Arrays.asList("from_jid", "to_jid", "from_jid", "to_jid"));

                break;
            case GROUP:
                selectQuery.append(" %s=?");

                columns.add("to_jid");
                args.addAll(Arrays.asList(jid));

                break;
            default:
                break;
        }

        // Just filter if a given state is requested
        if (state != null) {
            selectQuery.append(" AND %s=?");
            columns.add("state");
            args.add(String.valueOf(state.getValue()));
        }

        // Every conversation read hides DELETE-state rows; getDeletedMessages returns them
        // instead.
        selectQuery.append(" AND %s != ?");
        args.add(String.valueOf(Message.State.DELETE.getValue()));
        columns.add("state");
        // Fills the %s of the ORDER BY appended next.
        columns.add("id");

        selectQuery.append(" ORDER BY %s DESC");

        // LIMIT and OFFSET are bound after all WHERE arguments, matching their place at the end of
        // the SQL.
        if (limit != -1) {
            args.add(String.valueOf(limit));
            selectQuery.append(" LIMIT ?");
        }

        if (page != -1) {
            // Pages are zero-based: page 2 with limit 20 binds OFFSET 40, skipping rows 0 to 39.
            args.add(String.valueOf(limit * page));
            selectQuery.append(" OFFSET ?;");
        }

        String[] columnsArray = columns.toArray(new String[columns.size()]);

        // The cast to Object[] makes String.format spread the names over the %s slots instead of
        // treating the array as a single argument.
        Cursor cursor = db.rawQuery(
                String.format(selectQuery.toString(), (Object[]) columnsArray),
                args.toArray(new String[args.size()]));

        return createMessages(cursor);
    }

    /**
     * Runs the query built by createUriQuery and maps every matched row.
     */
    @Override
    public List<Message> getMessagesWithURI(String jid, String uri) {
        Map<String, String[]> query = createUriQuery(jid, uri);
        // The map holds exactly one entry, whose key is the SQL and whose value is the bind
        // arguments.
        String queryString = query.keySet().iterator().next();

        return createMessages(getDatabaseHandler().getReadableDatabase().rawQuery(queryString, query.get(queryString)));
    }

    /**
     * Same query as getMessagesWithURI, reduced to whether it returns any row.
     */
    @Override
    public boolean existURI(String jid, String uri) {
        Map<String, String[]> query = createUriQuery(jid, uri);
        String queryString = query.keySet().iterator().next();

        return executeCountQuery(queryString, query.get(queryString)) > 0;
    }

    /**
     * Packs the SQL and its bind arguments into a one-entry map so both callers share them. It
     * selects rows sent from jid where thumb or uri does not contain the given text, because the
     * pattern wraps that text in % on both sides.
     */
    private Map<String, String[]> createUriQuery(String jid, String uri) {
        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT * FROM %s")
                .append(" WHERE %s = ?")
                .append(" AND (%s NOT LIKE ? OR %s NOT LIKE ?)");

        Map<String, String[]> query = new HashMap<>();
        query.put(
                String.format(selectQuery.toString(), "message", "from_jid", "thumb", "uri"),
                new String[] {jid, "%" + uri + "%", "%" + uri + "%"}
        );

        return query;
    }

    /**
     * Selects rows whose uri starts with the given URI and does not contain the mimeType text.
     * Both conditions test the same uri column, bound in that order.
     */
    @Override
    public List<Message> getMessagesWithURI(URI uri, String mimeType){
        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT").append(" * FROM ").append("%s");
        selectQuery.append(" WHERE").append(" %s LIKE ?");
        selectQuery.append(" AND ").append(" %s NOT LIKE ?");

        String queryString = String.format(selectQuery.toString(), "message", "uri", "uri");

        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        return createMessages(db.rawQuery(queryString, new String[]{uri.toString() + "%",
                "%" + mimeType + "%"}));
    }

    /**
     * Returns the mime_type of the first row whose uri equals the given URI exactly. Returns null
     * when there is no such row or its column is NULL.
     */
    @Override
    public String getMimeType(URI uri) {
        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT").append(" %s FROM ").append("%s");
        selectQuery.append(" WHERE").append(" %s = ?");

        String queryString = String.format(selectQuery.toString(), "mime_type", "message", "uri");

        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.rawQuery(queryString, new String[]{uri.toString()});
        try {
            if(cursor.moveToFirst()){
                return cursor.getString(0);
            }

            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns all DELETE-state rows, oldest id first; these are the rows the conversation queries
     * hide.
     */
    @Override
    public List<Message> getDeletedMessages() {
        return getMessagesByStates(Message.State.DELETE);
    }

    /**
     * Reads rows in any of the given states, ordered by ascending id.
     */
    private List<Message> getMessagesByStates(Message.State... states) {
        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT").append(" * FROM ").append("%s");
        selectQuery.append(" WHERE").append(" %s IN (%s)");
        selectQuery.append(" ORDER BY").append(" %s ASC");

        List<Integer> stateInts = new ArrayList<>();
        for (Message.State state : states) {
            stateInts.add(state.getValue());
        }

        StringBuilder arg = new StringBuilder();
        // createINParams receives the numeric states and the empty builder. The builder is then
        // formatted into IN (%s) and the returned array is bound as arguments, so the two must
        // agree in count.
        String[] params = DatabaseUtil.createINParams(stateInts, arg);
        String queryString = String.format(selectQuery.toString(), "message", "state", arg, "id");

        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.rawQuery(queryString, params);

        return createMessages(cursor);
    }

    /**
     * Selects this account's outgoing messages that have text but no uri: those in ERROR or
     * PROGRESS state of any type, plus REJECTED ones of type CHAT, oldest id first.
     */
    @Override
    public List<Message> getRepeatMessages() {
        String jid = this.accountRepository.getJID();

        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT").append(" * FROM ").append("%s");
        selectQuery.append(" WHERE").append(" %s = ?");
        selectQuery.append(" AND (").append("%s IN (?,?)");
        selectQuery.append(" OR (").append("%s = ? AND %s = ?))");
        selectQuery.append(" AND").append(" %s IS NOT NULL");
        selectQuery.append(" AND").append(" %s IS NULL");
        selectQuery.append(" ORDER BY").append(" %s ASC");

        // The format arguments follow the %s slots from left to right; state appears twice because
        // it is tested both in the IN list and next to the type test.
        String queryString = String.format(selectQuery.toString(),
                "message", "from_jid", "state","type", "state", "text", "uri", "id");

        SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();

        // Bind order: the own JID, the two states of the IN list, then the CHAT type and the
        // REJECTED state of the inner pair.
        String[] selectionArgs = {
                jid,
                String.valueOf(Message.State.ERROR.getValue()),
                String.valueOf(Message.State.PROGRESS.getValue()),
                String.valueOf(Type.CHAT.getValue()),
                String.valueOf(Message.State.REJECTED.getValue())
        };

        Cursor cursor = db.rawQuery(queryString, selectionArgs);

        return createMessages(cursor);
    }

    /**
     * Returns the first row with that receipt id, or null when there is none; the cursor is closed
     * after createMessage has read it.
     */
    @Override
    public Message findMessageByReceiptId(String receiptId) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();

        final Cursor cursor = db.rawQuery(
                String.format("SELECT * FROM %s WHERE %s = ?", "message", "receipt_id"),
                new String[] {receiptId}
        );

        try {
            return cursor.moveToFirst() ? createMessage(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads only the state column; returns null when no row has that receipt id.
     */
    @Override
    public Message.State findMessageState(String receiptId) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        final Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s = ?", "state", "message", "receipt_id"), new String[]{receiptId});
        try {
            return cursor.moveToFirst() ? Message.State.findByValue(cursor.getInt(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A null receipt id returns false without a query; otherwise the id exists when at least one
     * row matches.
     */
    @Override
    public boolean exist(String receiptId) {
        if (receiptId == null) {
            return false;
        }
        final Cursor cursor = super.getDatabaseHandler().getReadableDatabase().query("message", null, String.format("%s = ?", "receipt_id"), new String[]{receiptId}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int getNumberOfAllUnreadChats() {
        // DISTINCT over the conversation JID (sender for chats, group JID for groups) counts each
        // conversation with unread messages once, not each message.
        String query = String.format("SELECT DISTINCT CASE WHEN %s = ? THEN %s ELSE %s END, %s FROM %s WHERE %s = ? AND %s IN (?,?)", "type", "from_jid", "to_jid", "type", "message", "state", "type");
        // The first bound value is the CHAT type for the CASE, then UNREAD for state, then CHAT
        // and GROUP for the IN list. Example: three unread messages from one contact and two in
        // one group give two distinct rows, so the result is 2.
        String[] args = {String.valueOf(Type.CHAT.getValue()), String.valueOf(Message.State.UNREAD.getValue()), String.valueOf(Type.CHAT.getValue()), String.valueOf(Type.GROUP.getValue())};
        // The result is the number of distinct rows returned, not a COUNT(*) value.
        return executeCountQuery(query, args);
    }

    /**
     * Counts the unread rows of one conversation. For a CHAT it matches the sender, so only
     * incoming unread messages count; for a group it matches to_jid. The type column is also
     * checked, so a row of another type with the same JID is not counted.
     */
    @Override
    public int getNumberOfUnreadMessages(String jid, Type type) {
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?", "message", (type == Type.CHAT ? "from_jid" : "to_jid"), "state", "type");
        String[] args = {jid, String.valueOf(Message.State.UNREAD.getValue()), String.valueOf(type.getValue())};
        return executeCountQuery(query, args);
    }

    /**
     * Total unread rows across every conversation and type.
     */
    @Override
    public int getSumOfAllUnreadMessages() {
        String query = String.format("SELECT * FROM %s WHERE %s = ?", "message", "state");
        String[] args = {String.valueOf(Message.State.UNREAD.getValue())};
        return executeCountQuery(query, args);
    }

    /**
     * Collects the JIDs of conversations with messages in the given state: the from_jid of CHAT
     * rows and the to_jid of GROUP rows. Both queries use DISTINCT, and the Set merges any JID
     * found by both.
     */
    @Override
    public Set<String> getUniqueJids(final Message.State state) {
        Set<String> jids = new HashSet<>();

        SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();

        Cursor queryFromCursor = db.query(true, "message", new String[]{"from_jid"}, String.format("%s=? AND %s=?", "state", "type"), new String[]{String.valueOf(state.getValue()), String.valueOf(Type.CHAT.getValue())}, null, null, null, null);
        Cursor queryToCursor = db.query(true, "message", new String[]{"to_jid"}, String.format("%s=? AND %s=?", "state", "type"), new String[]{String.valueOf(state.getValue()), String.valueOf(Type.GROUP.getValue())}, null, null, null, null);

        jids.addAll(executeUniqueJidQuery(queryFromCursor));
        jids.addAll(executeUniqueJidQuery(queryToCursor));

        return jids;
    }

    /**
     * Reads the single selected column of every row, and closes the cursor even if reading fails.
     */
    private Set<String> executeUniqueJidQuery(Cursor cursor) {
        Set<String> jids = new HashSet<>();

        try {
            while(cursor.moveToNext()){
                jids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return jids;
    }

    /**
     * Counts by running the full query and asking the cursor for its size. A query passed here
     * must return one row per counted item, not a single COUNT(*) row.
     */
    public int executeCountQuery(String query, String[] args) {
        final Cursor cursor = super.getDatabaseHandler().getReadableDatabase().rawQuery(query, args);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds a Message for every row and closes the cursor in all cases, so callers must not use
     * the cursor afterwards.
     */
    private List<Message> createMessages(Cursor cursor) {
        try {
            List<Message> messages = new ArrayList<>();

            while (cursor.moveToNext()) {
                messages.add(createMessage(cursor));
            }

            return messages;
        }finally {
            cursor.close();
        }
    }

    /**
     * Reads columns by position, so every query that feeds it must select all columns of message
     * in table order: id, from_jid, to_jid, text, timestamp, thumb, uri, mime_type, state, type,
     * receipt_id, receipt_count, uncompressed. Each row costs a contact-name lookup and an
     * account-JID lookup, plus a profile lookup for group messages.
     */
    private Message createMessage(Cursor cursor) {
        Message message = new Message();

        message.setId(cursor.getLong(0));
        message.setFrom(cursor.getString(1));
        final String from = message.getFrom();
        // When the contact repository has no name, a name built from the JID is used.
        final String name = this.contactRepository.getName(from);
        message.setFromNickname(name == null ? JidUtil.createName(from) : name);
        message.setTo(cursor.getString(2));
        message.setText(cursor.getString(3));
        message.setTimestamp(new Date(cursor.getLong(4)));

        // A missing thumb or uri stays unset on the Message instead of becoming a URI.
        String thumb = cursor.getString(5);
        if(thumb != null) {
            message.setThumb(URI.create(thumb));
        }

        String uri = cursor.getString(6);
        if(uri != null){
            message.setUri(URI.create(uri));
        }

        message.setMimeType(cursor.getString(7));
        message.setState(Message.State.findByValue(cursor.getInt(8)));
        message.setType(Type.findByValue(cursor.getInt(9)));
        message.setReceiptId(cursor.getString(10));
        message.setReceiptCount(cursor.getInt(11));
        message.setUncompressed(intToBoolean(cursor.getInt(12)));

        if(message.isGroupMessage()){
            String profileName = this.metadataRepository.getProfileName(from);
            message.setFromProfileName(profileName);
        }

        // A message counts as sent by this account when its sender equals the account JID exactly;
        // the sender must be non-null here.
        message.setFromMe(message.getFrom().equals(accountRepository.getJID()));

        return message;
    }

}
