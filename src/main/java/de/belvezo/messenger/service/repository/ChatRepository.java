/*
 * Stores chat rows in the SQLite "chat" table, keyed by jid, and turns them into Chat objects that
 * also carry data gathered from other repositories. Writes use the writable database with
 * ContentValues, and each single-field setter updates one column of the row whose jid matches.
 * Reads that return Chat objects pass their cursor to createChats or createChat. Those methods
 * close the cursor, sort lists with ChatComparator, and for every row query the message
 * repository, the file system service, the metadata repository, ChatManager and the group event
 * repository. Inserts are followed by a read through get, so callers get back the stored row
 * together with its derived fields.
 */
package de.belvezo.messenger.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.comparator.ChatComparator;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.StateMode;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ChatRepository extends AbstractRepository {

	private final AccountRepository accountRepository;
	private final MetadataRepository metadataRepository;
	private final MessageRepository messageRepository;
	private final GroupEventRepository groupEventRepository;
	private final FileSystemService fileSystemService;

	public ChatRepository(DatabaseHandler databaseHandler, AccountRepository accountRepository, MetadataRepository metadataRepository,
	                      MessageRepository messageRepository, GroupEventRepository groupEventRepository, FileSystemService fileSystemService) {

		super(databaseHandler);
		this.accountRepository = accountRepository;
		this.metadataRepository = metadataRepository;
		this.messageRepository = messageRepository;
		this.groupEventRepository = groupEventRepository;
		this.fileSystemService = fileSystemService;
	}

	/**
	 * Uses readOnly false and the current time as created; the seven-argument overload then also
	 * sets subscription and blocked to false.
	 */
	public Chat save(String jid, String name, String descriptionText, boolean publicly, Type type) {
		return save(jid, name, descriptionText, publicly, false, new Date(), type);
	}

	/**
	 * Copies every persisted field of the given Chat, including blocked and created. Derived
	 * fields such as the unread count or last message are not stored; the read-back in the private
	 * save computes them again.
	 */
	public Chat save(Chat chat) {
		return save(chat.getJid(), chat.getName(), chat.getDescriptionText(), chat.isPublicly(), chat.isReadOnly(), chat.isSubscription(), chat.getType(), chat.isBlocked(),
				chat.getCreated());
	}

	/**
	 * The return value of insert is not checked. The result is whatever row get finds for jid
	 * afterwards, or null if there is none.
	 */
	private Chat save(String jid, String name, String descriptionText, boolean publicly, boolean readOnly, boolean subscription, Type type, boolean blocked, Date created) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("jid", jid);
		contentValues.put("name", name);
		contentValues.put("description_text", descriptionText);
		// Boolean values go through ContentValues, which SQLite stores as 1 or 0; createChat reads
		// them back by comparing with 1.
		contentValues.put("publicly", publicly);
		contentValues.put("read_only", readOnly);
		contentValues.put("subscription", subscription);
		contentValues.put("type", type.getValue());
		contentValues.put("blocked", blocked);
		// Stored as epoch milliseconds; createChat rebuilds the Date from this long.
		contentValues.put("created", created.getTime());
		database.insert("chat", null, contentValues);

		return get(jid);
	}

	/**
	 * Subscription and blocked are always stored as false through this overload.
	 */
	public Chat save(String jid, String name, String descriptionText, boolean publicly, boolean readOnly, Date created, Type type) {
		return save(jid, name, descriptionText, publicly, readOnly, false, type, false, created);
	}

	/**
	 * Overwrites every column except jid on the row matching chat.getJid(); if no row matches,
	 * nothing changes. getType() and getCreated() are dereferenced, so both must be non-null.
	 */
	public void update(Chat chat) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", chat.getName());
		contentValues.put("description_text", chat.getDescriptionText());
		contentValues.put("publicly", chat.isPublicly());
		contentValues.put("read_only", chat.isReadOnly());
		contentValues.put("subscription", chat.isSubscription());
		contentValues.put("type", chat.getType().getValue());
		// Written as an explicit int, while the other flags are written as Boolean; both end up as
		// 1 or 0.
		contentValues.put("blocked", chat.isBlocked() ? 1 : 0);
		contentValues.put("created", chat.getCreated().getTime());
		database.update("chat", contentValues, String.format("%s = ?", "jid"), new String[] { chat.getJid() });
	}

	public void delete(String jid) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		database.delete("chat", String.format("%s = ?", "jid"), new String[] { jid });
	}

	/**
	 * The SQL orders by created, but createChats sorts again with ChatComparator, so the returned
	 * order is the comparator's.
	 */
	public List<Chat> getAll() {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		Cursor result = database.rawQuery(String.format("SELECT * FROM %s ORDER BY %s ASC", "chat", "created"), null);
		return createChats(result);
	}

	public List<Chat> getAll(Type type) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		Cursor result = database.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "chat", "type"), new String[] { String.valueOf(type.getValue()) });
		return createChats(result);
	}

	/**
	 * createINParams fills placeofHolders with the placeholder list for IN (...) and returns the
	 * matching bind arguments for the jids.
	 */
	public List<Chat> getAllByJids(List<String> jids) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		StringBuilder placeofHolders = new StringBuilder();
		String[] args = DatabaseUtil.createINParams(jids, placeofHolders);

		Cursor result = database.rawQuery(String.format("SELECT * FROM %s WHERE %s IN (%s)", "chat", "jid", placeofHolders), args);
		return createChats(result);
	}

	/**
	 * Matches rows whose blocked column is 0.
	 */
	public List<Chat> getUnblockedChats() {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		Cursor result = database.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "chat", "blocked"), new String[] { String.valueOf(0) });
		return createChats(result);
	}

	/**
	 * Reads only the jid column and skips createChat, so none of the per-row lookups in other
	 * repositories run. Null or empty types return an empty list without querying.
	 */
	public List<String> getAllJids(List<Type> types) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		if (types != null && !types.isEmpty()) {
			StringBuilder placeofHolders = new StringBuilder();
			// Types are mapped to their int values before they become bind arguments.
			String[] args = DatabaseUtil.createINParams(types.stream().map(Type::getValue).collect(Collectors.toList()), placeofHolders);
			try (Cursor result = database.rawQuery(String.format("SELECT %s FROM %s WHERE %s IN (%s)", "jid", "chat", "type", placeofHolders), args)) {
				List<String> jids = new ArrayList<>();
				while (result.moveToNext()) {
					jids.add(result.getString(0));
				}

				return jids;
			}
		}

		return new ArrayList<>();
	}

	/**
	 * Returns the first matching row as a Chat, or null; try-with-resources closes the cursor on
	 * both paths.
	 */
	public Chat get(String jid) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		try (Cursor result = database.query("chat", null, String.format("%s = ?", "jid"), new String[] { jid }, null, null, null)) {
			if (result.moveToNext()) {
				return createChat(result);
			}

			return null;
		}
	}

	public String getName(String jid) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		try (Cursor result = database.query("chat", new String[] { "name" }, "jid = ?", new String[] { jid }, null, null, null)) {
			if (result.moveToNext()) {
				return result.getString(0);
			}

			return null;
		}
	}

	public void setName(String jid, String name) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		database.update("chat", contentValues, String.format("%s = ?", "jid"), new String[] { jid });
	}

	public void setDescription(String jid, String descriptionText) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("description_text", descriptionText);
		database.update("chat", contentValues, String.format("%s = ?", "jid"), new String[] { jid });
	}

	/**
	 * A stored 1 gives true; a missing row gives false, the same as a chat that is not public.
	 */
	public boolean isPublicly(String jid) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		try (Cursor result = database.query("chat", new String[] { "publicly" }, "jid = ?", new String[] { jid }, null, null, null)) {
			if (result.moveToNext()) {
				return result.getInt(0) == 1;
			}

			return false;
		}
	}

	public void setPublicly(String jid, boolean publicly) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("publicly", publicly);
		database.update("chat", contentValues, String.format("%s = ?", "jid"), new String[] { jid });
	}

	public void setReadOnly(String jid, boolean readOnly) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("read_only", readOnly);
		database.update("chat", contentValues, String.format("%s = ?", "jid"), new String[] { jid });
	}

	public void setSubscription(String jid, boolean subscription) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("subscription", subscription);
		database.update("chat", contentValues, String.format("%s = ?", "jid"), new String[] { jid });
	}

	/**
	 * Without GROUP BY, COUNT(*) yields one row, so the result is true when at least one chat has
	 * this type.
	 */
	public boolean exist(Type type) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		try (Cursor result = database.rawQuery(String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", "chat", "type"), new String[] { String.valueOf(type.getValue()) })) {
			if (result.moveToNext()) {
				return result.getInt(0) > 0;
			}

			return false;
		}
	}

	/**
	 * Returns -1 only when the cursor has no row at all; otherwise it returns the count, 0
	 * included.
	 */
	public int count(Type type) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		try (Cursor result = database.rawQuery(String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", "chat", "type"), new String[] { String.valueOf(type.getValue()) })) {
			if (result.moveToNext()) {
				return result.getInt(0);
			}

			return -1;
		}
	}

	/**
	 * LinkedHashMap keeps the cursor order. The query has no ORDER BY, so that order is whatever
	 * SQLite returns.
	 */
	public Map<String, Date> getCreatedDates(Type type) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		try (Cursor result = database.rawQuery(String.format("SELECT %s, %s FROM %s WHERE %s = ?", "jid", "created", "chat", "type"),
				new String[] { String.valueOf(type.getValue()) })) {
			Map<String, Date> createdDates = new LinkedHashMap<>();

			while (result.moveToNext()) {
				createdDates.put(result.getString(0), new Date(result.getLong(1)));
			}

			return createdDates;
		}
	}

	/**
	 * True only when the cursor holds exactly one row for jid.
	 */
	public boolean exist(String jid) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		try (Cursor result = database.query("chat", new String[] { "jid" }, "jid = ?", new String[] { jid }, null, null, null)) {
			if (result.moveToNext()) {
				return result.getCount() == 1;
			}

			return false;
		}
	}

	/**
	 * Takes ownership of the cursor and closes it with try (result), so callers must not use it
	 * afterwards.
	 */
	private List<Chat> createChats(Cursor result) {
		try (result) {
			List<Chat> chats = new ArrayList<>();

			while (result.moveToNext()) {
				chats.add(createChat(result));
			}

			chats.sort(new ChatComparator());
			return chats;
		}
	}

	/**
	 * Columns are looked up by name, so any SELECT * cursor on chat works whatever the column
	 * order. Each call runs several more queries: unread count, last message, profile picture, and
	 * state or join date, depending on the type.
	 */
	private Chat createChat(Cursor result) {
		Chat chat = new Chat();

		String jid = result.getString(result.getColumnIndexOrThrow("jid"));
		chat.setJid(jid);
		chat.setName(result.getString(result.getColumnIndexOrThrow("name")));
		chat.setDescriptionText(result.getString(result.getColumnIndexOrThrow("description_text")));
		chat.setPublicly(result.getInt(result.getColumnIndexOrThrow("publicly")) == 1);
		chat.setReadOnly(result.getInt(result.getColumnIndexOrThrow("read_only")) == 1);
		chat.setSubscription(result.getInt(result.getColumnIndexOrThrow("subscription")) == 1);
		Type type = Type.findByValue(result.getInt(result.getColumnIndexOrThrow("type")));
		chat.setType(type);
		chat.setBlocked(result.getInt(result.getColumnIndexOrThrow("blocked")) == 1);
		// Relies on the type set just above.
		chat.setNumberOfUnreadMessages(messageRepository.getNumberOfUnreadMessages(jid, chat.getType()));

		chat.setProfilePicture(fileSystemService.getProfilePictureByJid(jid));
		chat.setLastMessage(messageRepository.getLastMessage(jid, chat.getType()));

		chat.setCreated(new Date(result.getLong(result.getColumnIndexOrThrow("created"))));

		// Only plain chats get a State. Its mode comes from ChatManager, with INEXISTENT when no
		// mode is known, and its value comes from metadataRepository.
		if (type == Type.CHAT) {
			StateMode stateMode = ChatManager.INSTANCE.getMode(jid);
			if (stateMode == null) {
				stateMode = StateMode.INEXISTENT;
			}

			chat.setState(new State(this.metadataRepository.getState(jid), stateMode));
		}

		// Clears any state whenever isGroup() reports true.
		if (chat.isGroup()) {
			chat.setState(null);
		}

		// lastActivity is the last message timestamp if there is one. Otherwise it is the join
		// date for GROUP chats, or else null. For example, a group with no messages joined at time
		// T gets T, while a plain chat with no messages gets null.
		Date groupJoined = null;
		if (type == Type.GROUP) {
			groupJoined = this.groupEventRepository.getJoinDate(jid);
		}

		Date lastMessageTimestamp = null;
		if (chat.getLastMessage() != null) {
			lastMessageTimestamp = chat.getLastMessage().getTimestamp();
		}

		if (lastMessageTimestamp != null) {
			chat.setLastActivity(lastMessageTimestamp);
		} else {
			chat.setLastActivity(groupJoined);
		}

		return chat;
	}

	/**
	 * Uses the base class helper for the int value; isBlocked reads it back with intToBoolean.
	 */
	public void setBlocked(String jid, boolean blocked) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("blocked", super.booleanToInt(blocked));
		database.update("chat", contentValues, String.format("%s = ?", "jid"), new String[] { jid });
	}

	public boolean isBlocked(String jid) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();

		try (Cursor result = database.query("chat", new String[] { "blocked" }, "jid = ?", new String[] { jid }, null, null, null)) {
			if (result.moveToNext()) {
				return super.intToBoolean(result.getInt(0));
			}

			return false;
		}
	}

	public AccountRepository getAccountRepository() {
		return accountRepository;
	}
	
	public FileSystemService getFileSystemService() {
		return fileSystemService;
	}
}
