/*
 * Stores contacts in the SQLite "contact" table, keyed by jid, with a name and a lookup key, and
 * builds Contact objects that add a profile picture and a state. Single-column reads and writes go
 * through getValue and updateValues. Queries that return only jids go through the private
 * getAllJIDs(String), and existence checks go through exist(selection, args). Every cursor opened
 * here is closed in a finally block. createContact reads columns by position, so the cursors
 * passed to it must come from SELECT * on this table.
 */
package de.belvezo.messenger.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.comparator.ContactComparator;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.util.DatabaseUtil;
import de.belvezo.messenger.util.JidUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ContactRepository extends AbstractRepository {

	private final MetadataRepository metadataRepository;
	private final FileSystemService fileSystemService;

	public ContactRepository(DatabaseHandler databaseHandler, MetadataRepository metadataRepository, FileSystemService fileSystemService) {
		super(databaseHandler);
		this.metadataRepository = metadataRepository;
		this.fileSystemService = fileSystemService;
	}

	/**
	 * True when at least one row matches jid.
	 */
	public boolean exist(String jid) {
		return exist("jid = ?", new String[] { jid });
	}

	public String getName(String jid) {
		return getValue(jid, "name");
	}

	public void setName(String jid, String name) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		updateValues(jid, contentValues);
	}

	public void setLookupKey(String jid, String lookupKey) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("lookup_key", lookupKey);
		updateValues(jid, contentValues);
	}

	/**
	 * Returns the requested column of the first matching row, or null when no row matches or the
	 * stored value is null.
	 */
	private String getValue(String jid, String column) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		Cursor result = database.query("contact", new String[] { column }, "jid = ?", new String[] { jid }, null, null, null);

		try {
			if (result.moveToNext()) {
				return result.getString(0);
			}

			return null;
		} finally {
			result.close();
		}
	}

	/**
	 * Updates only the columns present in contentValues, on rows whose jid matches.
	 */
	private void updateValues(String jid, ContentValues contentValues) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		database.update("contact", contentValues, String.format("%s = ?", "jid"), new String[] { jid });
	}

	/**
	 * Returns the row id reported by SQLiteDatabase.insert, which is -1 on failure.
	 */
	public long save(String jid, String name, String lookupKey) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("jid", jid);
		contentValues.put("name", name);
		contentValues.put("lookup_key", lookupKey);
		return database.insert("contact", null, contentValues);
	}

	public void delete(String jid) {
		SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
		database.delete("contact", String.format("%s = ?", "jid"), new String[] { jid });
	}

	/**
	 * Reads all jids first, then issues one DELETE per contact.
	 */
	public void deleteAll() {
		for (String jid : getAllJIDs()) {
			delete(jid);
		}
	}

	public Contact get(String jid) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		Cursor result = database.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "contact", "jid"), new String[] { jid });

		try {
			if (result.moveToNext()) {
				return createContact(result);
			}

			return null;
		} finally {
			result.close();
		}
	}

	public List<Contact> getAll() {
		return getAll(null);
	}

	/**
	 * A null or empty excludeJids means no filter; otherwise the listed jids are left out with NOT
	 * IN. The result is sorted with ContactComparator.
	 */
	public List<Contact> getAll(List<String> excludeJids) {
		List<Contact> contacts = new ArrayList<>();

		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		Cursor result;

		if (excludeJids != null && !excludeJids.isEmpty()) {
			StringBuilder placeofHolders = new StringBuilder();
			String[] args = DatabaseUtil.createINParams(excludeJids, placeofHolders);

			result = database.rawQuery(String.format("SELECT * FROM %s WHERE %s NOT IN (%s)", "contact", "jid", placeofHolders), args);
		} else {
			result = database.rawQuery(String.format("SELECT * FROM %s", "contact"), null);
		}

		try {
			while (result.moveToNext()) {
				contacts.add(createContact(result));
			}

			contacts.sort(new ContactComparator());
		} finally {
			result.close();
		}

		return contacts;
	}

	public List<String> getAllJIDs() {
		return getAllJIDs(String.format("SELECT %s FROM %s", "jid", "contact"));
	}

	/**
	 * Transforms the freshly built list from getAllJIDs in place, replacing each jid with
	 * JidUtil.createName(jid).
	 */
	public List<String> getAllPhoneNumbers() {
		List<String> jids = getAllJIDs();
		CollectionUtils.transform(jids, JidUtil::createName);
		return jids;
	}

	/**
	 * Passes null arguments because the selection has no placeholders.
	 */
	public boolean hasEmptyLookupKey() {
		return exist("lookup_key IS NULL", null);
	}

	public List<String> getAllEmptyLookupKeys() {
		return getAllJIDs(String.format("SELECT %s FROM %s WHERE %s IS NULL", "jid", "contact", "lookup_key"));
	}

	/**
	 * Returns the input jids that have no contact row; for input [a, b, c] with only b stored, the
	 * result is [a, c]. Empty input returns null, not an empty list. List.remove drops only the
	 * first equal entry per returned row, so a jid repeated in the input can remain.
	 */
	public List<String> getUnknownContacts(List<String> jids) {
		if (jids.isEmpty()) {
			return null;
		}

		StringBuilder placeofHolders = new StringBuilder();
		String[] args = DatabaseUtil.createINParams(jids, placeofHolders);

		Cursor result = super.getDatabaseHandler().getReadableDatabase()
				.rawQuery(String.format("SELECT %s FROM %s WHERE %s IN (%s)", "jid", "contact", "jid", placeofHolders), args);

		List<String> unknownContacts = new ArrayList<>(jids);
		try {
			while (result.moveToNext()) {
				unknownContacts.remove(result.getString(0));
			}
		} finally {
			result.close();
		}

		return unknownContacts;
	}

	/**
	 * Decides existence from the row count of the matching cursor.
	 */
	private boolean exist(String selection, String[] selectionArgs) {
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		Cursor result = database.query("contact", null, selection, selectionArgs, null, null, null);
		try {
			return result.getCount() > 0;
		} finally {
			result.close();
		}
	}

	/**
	 * The query must select jid as its first column, because only index 0 is read.
	 */
	private List<String> getAllJIDs(String query) {
		List<String> contacts = new ArrayList<>();
		SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
		Cursor result = database.rawQuery(query, null);

		try {
			while (result.moveToNext()) {
				contacts.add(result.getString(0));
			}
		} finally {
			result.close();
		}

		return contacts;
	}

	/**
	 * Reads columns by position (0 jid, 1 name, 2 lookup_key), so the cursor's column order must
	 * match the table's. The state stays null when metadataRepository has no state for the jid.
	 */
	public Contact createContact(Cursor result) {
		Contact contact = new Contact();
		String jid = result.getString(0);
		contact.setJid(jid);
		contact.setName(result.getString(1));
		contact.setLookupKey(result.getString(2));
		contact.setProfilePicture(this.fileSystemService.getProfilePictureByJid(jid));

		String stateValue = this.metadataRepository.getState(jid);
		State state = null;
		if (stateValue != null) {
			state = new State(stateValue);
		}

		contact.setState(state);
		return contact;
	}

	/**
	 * Builds a Contact for a jid without reading or writing the contact table. Its name comes from
	 * JidUtil.createName, and its profile name comes from metadataRepository.
	 */
	public Contact createUnknownContact(String jid) {
		return new Contact(jid, JidUtil.createName(jid), null, this.metadataRepository.getProfileName(jid), null);
	}
}
