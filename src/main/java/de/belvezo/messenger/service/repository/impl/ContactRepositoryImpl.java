package de.belvezo.messenger.service.repository.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.comparator.ContactComparator;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.DefaultContact;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.DatabaseUtil;
import de.belvezo.messenger.xmpp.manager.ChatManager;
import de.belvezo.messenger.xmpp.util.JidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Repository implementation for {@link Contact}.
 */
public class ContactRepositoryImpl extends AbstractRepository implements ContactRepository {

    /** Reference to the MetadataRepository. */
    private MetadataRepository metadataRepository;
    /** Reference to the FileSystemService. */
    private FileSystemService fileSystemService;

    /**
     * Creates a ContactRepositoryImpl with the given {@link DatabaseHandler}.
     *
     * @param databaseHandler A reference of the {@link DatabaseHandler}
     * @param metadataRepository A reference of the object {@link MetadataRepository}
     * @param fileSystemService A reference of the object {@link FileSystemService}
     */
    public ContactRepositoryImpl(DatabaseHandler databaseHandler, MetadataRepository metadataRepository,
                                 FileSystemService fileSystemService) {
        super(databaseHandler);

        this.metadataRepository = metadataRepository;
        this.fileSystemService = fileSystemService;
    }

    /**
     * Checks if the contact table contains a given JID.
     *
     * @param jid the JID of the contact
     * @return if the contact exist or not
     */
    @Override
    public boolean exist(String jid) {
        // True when at least one row matches, unlike ChatRepositoryImpl.exist, which requires
        // exactly one.
        return exist("jid = ?", new String[]{jid});
    }

    /**
     * Gets the name of the contact by a JID.
     *
     * @param jid the JID of the contact
     * @return the name of the contact, returns null if not existing
     */
    @Override
    public String getName(String jid) {
        return getValue(jid, "name");
    }

    /**
     * Saves the contact name which belong to the given JID.
     *
     * @param jid the JID of the contact
     * @param name the value to be updated
     */
    @Override
    public void setName(String jid, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        updateValues(jid, values);
    }

    /**
     * Saves the lookup key of the contact to which the given JID belongs.
     *
     * @param jid the jid of the contact
     * @param lookupKey the value to be updated
     */
    @Override
    public void setLookupKey(String jid, String lookupKey) {
        ContentValues values = new ContentValues();
        values.put("lookup_key", lookupKey);

        updateValues(jid, values);
    }

    /**
     * Gets a unique value by the JID of a contact.
     *
     * @param jid the JID of the contact
     * @param field name of database column
     * @return the value of a field. Returns null if not existing
     */
    private String getValue(String jid, String field) {
        // field is placed in the projection unbound, so only column names fit here. Null for an
        // unknown JID or for a NULL value.
        Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .query("contact", new String[]{field},
                        "jid = ?", new String[]{jid}, null, null, null);

        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Updates the entries of the values.
     *
     * @param jid the JID of the contact
     * @param values the values that sets the entries new
     */
    private void updateValues(String jid, ContentValues values) {
        // When no row has this JID, the update changes nothing and reports nothing.
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        db.update("contact", values, String.format("%s = ?",
                "jid"), new String[]{jid});
    }

    /**
     * Saves the contact into the {@link DatabaseHandler}.
     *
     * @param jid JID of the contact
     * @param name the name of the contact
     * @param lookupKey the key of the android-system
     * @return id of the inserted contact
     */
    @Override
    public long save(String jid, String name, String lookupKey) {
        SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("name", name);
        values.put("lookup_key", lookupKey);

        // Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails.
        return database.insert("contact", null, values);
    }

    /**
     * Deletes the contact from the {@link DatabaseHandler} that matches the given JID.
     *
     * @param jid JID of the contact
     */
    @Override
    public void delete(String jid) {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        db.delete("contact", String.format("%s = ?",
                "jid"), new String[]{jid});
    }


    /**
     * Deletes all saved contacts of the {@link DatabaseHandler}.
     */
    @Override
    public void deleteAll() {
        // Issues one delete per stored JID instead of one delete over the whole table.
        List<String> jids = getAllJIDs();
        for (String jid : jids) {
            delete(jid);
        }
    }

    /**
     * Returns the contact that matches with the given JID.
     *
     * @param jid the JID of the searched contact
     * @return the found contact
     */
    @Override
    public Contact get(String jid) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                "contact", "jid"), new String[]{jid});

        try {
            if (cursor.moveToNext()) {
                return createContact(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Gets the contact of the {@link DatabaseHandler} by a lookupKey.
     *
     * @param lookupKey the lookup key of the system-contact
     * @return null if the given lookup key is out off scope or a object of {@link DefaultContact}
     */
    @Override
    public DefaultContact findByLookupKey(String lookupKey) {
        return findDefaultContact("lookup_key", lookupKey);
    }

    /**
     * Gets the contact of the {@link DatabaseHandler} by a jid.
     *
     * @param jid the jid of the system-contact
     * @return null if the given jid is out off scope or a object of {@link DefaultContact}
     */
    @Override
    public DefaultContact findByJid(String jid) {
        return findDefaultContact("jid", jid);
    }

    /**
     * Finds the contact by the given properties.
     *
     * @param property the property of search by
     * @param search the finding of the search by the given property
     * @return the default contact
     */
    private DefaultContact findDefaultContact(String property, String search) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        // property is formatted into the SQL text while search is bound, so callers pass only the
        // fixed column names above. The first match wins when several rows share the value.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                "contact", property), new String[]{search});

        try {
            if (cursor.moveToNext()) {
                return createDefaultContact(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Creates the DefaultContact object.
     *
     * @param cursor the database cursor
     * @return the created contact
     */
    private DefaultContact createDefaultContact(Cursor cursor) {
        // Indices follow the contact table's column order: jid 0, name 1, lookup_key 2.
        String jid = cursor.getString(0);
        String name = cursor.getString(1);
        String lookupKey = cursor.getString(2);
        return new DefaultContact(jid, name, lookupKey);
    }

    /**
     * Gets all contacts from the {@link DatabaseHandler}.
     *
     * @return list of all contacts
     */
    @Override
    public List<Contact> getAll() {
        // null means that no JID is excluded.
        return getAll(null);
    }

    /**
     * Returns all contacts from the {@link DatabaseHandler}, that are not in
     * the list {@param jidsToReject} and returns them in an ArrayList.
     *
     * @param jidsToReject the rejected JIDs
     * @return a list of the result of the query
     */
    @Override
    public List<Contact> getAll(List<String> jidsToReject) {
        List<Contact> contacts = new ArrayList<>();

        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor;
        // A null or empty exclusion list falls back to selecting every contact, so NOT IN never
        // receives an empty list.
        if (jidsToReject != null && !jidsToReject.isEmpty()) {
            StringBuilder placeholder = new StringBuilder();
            String[] selectionArgs = DatabaseUtil.createINParams(jidsToReject, placeholder);
            cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s NOT IN (%s)",
                    "contact", "jid",
                    placeholder.toString()), selectionArgs);
        } else {
            cursor = db.rawQuery(String.format("SELECT * FROM %s",
                    "contact"), null);
        }

        try {
            while (cursor.moveToNext()) {
                contacts.add(createContact(cursor));
            }

            // Sorted by ContactComparator, so table order does not reach callers.
            Collections.sort(contacts, new ContactComparator());

        } finally {
            cursor.close();
        }

        return contacts;
    }

    /**
     * @return all contact jids
     */
    @Override
    public List<String> getAllJIDs() {
        String selectQuery = String.format("SELECT %s FROM %s",
                "jid", "contact");

        return getAllJIDs(selectQuery);
    }

    /**
     * @return a list of the names created from the JIDs of all contacts
     */
    @Override
    public List<String> getAllPhoneNumbers() {
        List<String> phoneNumbers = getAllJIDs();
        // transform replaces each JID in place with the name JidUtil.createName derives from it.
        // The list comes fresh from getAllJIDs, so no shared list is altered.
        CollectionUtils.transform(phoneNumbers, JidUtil::createName);
        return phoneNumbers;
    }

    /**
     * @return true when the database has an empty lookup key, false otherwise
     */
    @Override
    public boolean hasEmptyLookupKey() {
        // Only NULL counts as empty; a stored empty string does not match IS NULL. The selection
        // has no placeholders, so the arguments are null.
        return exist("lookup_key IS NULL", null);
    }

    /**
     * Gets all JIDs that have an empty lookup key.
     *
     * @return all JIDs that have an empty lookup key
     */
    @Override
    public List<String> getAllEmptyLookupKeys() {
        // Same IS NULL rule as hasEmptyLookupKey: an empty string is not included.
        String selectQuery = String.format("SELECT %s FROM %s WHERE %s IS NULL",
                "jid", "contact",
                "lookup_key");

        return getAllJIDs(selectQuery);
    }

    /**
     * Checks if there are JIDs of the list that are unknown by the database
     * and returns it.
     *
     * @param jids the given JIDs of the contacts
     * @return a list of unknown contacts, or null if the given list is empty
     */
    @Override
    public List<String> getUnknownContacts(List<String> jids) {
        // An empty input returns null rather than an empty list, so callers must check for null. A
        // null list throws here.
        if (jids.isEmpty()) {
            return null;
        }

        StringBuilder placeholder = new StringBuilder();
        String[] selectionArgs = DatabaseUtil.createINParams(jids, placeholder);

        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s IN (%s)",
                "jid", "contact", "jid",
                placeholder.toString()), selectionArgs);

        // Working on a copy leaves the caller's list untouched.
        List<String> unknownJids = new ArrayList<>(jids);
        try {
            while (cursor.moveToNext()) {
                // remove(Object) drops only the first equal entry per returned row. Given a, a, b
                // with only a stored once, the result is a, b.
                unknownJids.remove(cursor.getString(0));
            }

        } finally {
            cursor.close();
        }

        return unknownJids;
    }

    /**
     * Checks if the the {@link DatabaseHandler} contains elements
     * based on the given selection.
     *
     * @param selection the selection of the query
     * @param selectionArgs the selection arguments of the query
     * @return if the selection contains at least one element or not.
     */
    private boolean exist(String selection, String[] selectionArgs) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.query("contact", null, selection, selectionArgs,
                null, null, null);

        try {
            // Any matching row at all makes this true.
            return cursor.getCount() > 0;

        } finally {
            cursor.close();
        }
    }

    /**
     * Gets a list of JIDs of the given database query.
     *
     * @param query the query
     * @return a list of the JIDs stating the query
     */
    private List<String> getAllJIDs(String query) {
        List<String> contacts = new ArrayList<>();

        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();
        // The query carries no placeholders, so the selection arguments are null.
        Cursor cursor = db.rawQuery(query, null);

        try {
            while (cursor.moveToNext()) {
                contacts.add(cursor.getString(0));
            }

        } finally {
            cursor.close();
        }

        return contacts;
    }

    /**
     * Creates a contact object with all its fields from cursor.
     *
     * @param cursor the cursor that is assigned to the table
     * @return the created contact
     */
    public Contact createContact(Cursor cursor) {
        // Public, so other code can build contacts from a cursor over the full contact table in
        // this column order. Picture and state come from outside the database for each row.
        Contact contact = new Contact();
        String jid = cursor.getString(0);
        contact.setJid(jid);
        contact.setName(cursor.getString(1));
        contact.setLookupKey(cursor.getString(2));
        contact.setProfilePicture(fileSystemService.getProfilePictureByJid(jid));
        contact.setState(ChatManager.INSTANCE.getState(jid));

        return contact;
    }

    /**
     * Creates a unknown contact.
     *
     * @param jid the jid of the contact
     * @return the created unknown contact
     */
    @Override
    public Contact createUnknownContact(String jid) {
        // An unknown contact has no stored name, so the name is derived from the JID. The profile
        // name comes from the metadata repository.
        return new Contact(jid, JidUtil.createName(jid), null,
                metadataRepository.getProfileName(jid), null);
    }
}
