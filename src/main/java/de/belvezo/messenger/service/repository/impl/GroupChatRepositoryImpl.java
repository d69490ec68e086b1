/*
 * Keeps group-chat membership in a "participant" table, one row per group JID and participant JID
 * with an owner flag, on top of the chat storage inherited from ChatRepositoryImpl. Write methods
 * insert, update or delete rows through the handler's writable database. Read methods turn rows
 * into JID lists, a JID-to-owner map, counts or Contact objects. A JID equal to the account's own
 * becomes a contact built from the alias, metadata state and profile picture; any other JID is
 * looked up in ContactRepository, with an unknown contact as fallback. Participant contacts also
 * get an owner-based State and are sorted by ParticipantComparator.
 */
package de.belvezo.messenger.service.repository.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.comparator.ParticipantComparator;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.StateMode;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.DatabaseUtil;
import de.belvezo.messenger.xmpp.manager.ChatManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatRepositoryImpl extends ChatRepositoryImpl implements GroupChatRepository {

    /**
     * Used to turn participant JIDs into Contact objects; metadataRepository supplies status texts
     * and profile-name lookups.
     */
    private ContactRepository contactRepository;
    private MetadataRepository metadataRepository;

    public GroupChatRepositoryImpl(DatabaseHandler databaseHandler,
            MetadataRepository metadataRepository,
            MessageRepository messageRepository,
            AccountRepository accountRepository,
            ContactRepository contactRepository,
            FileSystemService fileSystemService) {
        super(databaseHandler, accountRepository, messageRepository, fileSystemService);
        this.metadataRepository = metadataRepository;
        this.contactRepository = contactRepository;
    }

    @Override
    public void addParticipant(String groupJid, String jid, boolean isAdmin) {
        // isAdmin is written to the owner column, which the readers later compare with 1 (owner)
        // or 0 (plain member).
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("group_jid", groupJid);
        values.put("jid", jid);
        values.put("owner", isAdmin);
        db.insert("participant", null, values);
    }

    @Override
    public void addMembers(String groupJid, List<String> members) {
        // Each entry becomes its own non-owner row, so an empty list inserts nothing.
        for(String member : members) {
            addParticipant(groupJid, member, false);
        }
    }

    @Override
    public void deleteMembers(String groupJid, List<String> members) {
        // Members and owners are removed the same way; the owner flag is not part of the
        // condition.
        deleteParticipants(groupJid, members);
    }

    @Override
    public void deleteParticipant(String groupJid, String jid) {
        deleteParticipants(groupJid, Arrays.asList(jid));
    }

    @Override
    public void deleteParticipants(String groupJid, List<String> participants) {
        // The group JID is bound first because it fills the first "?" of the WHERE clause; the
        // values returned by createINParams follow it for the IN list.
        ArrayList<String> params = new ArrayList<>();
        params.add(groupJid);

        StringBuilder placeholder = new StringBuilder();
        // The text written into placeholder goes inside IN (...), so it must hold one "?" per
        // value returned here.
        String[] moreParams = DatabaseUtil.createINParams(participants, placeholder);
        params.addAll(Arrays.asList(moreParams));

        DatabaseHandler databaseHandler = super.getDatabaseHandler();

        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        db.delete("participant",
                String.format("%s = ? AND %s IN (%s)", "group_jid", "jid", placeholder.toString()),
                params.toArray(new String[params.size()]));
    }

    @Override
    public List<String> deleteAllParticipants(String groupJid) {
        // The JIDs are read before deleting so the caller gets back exactly the list that was
        // removed, owners included.
        List<String> participants = getParticipantsJid(groupJid);
        deleteParticipants(groupJid, participants);

        return participants;
    }

    @Override
    public void changeOwner(String groupJid, String jid) {
        // Only the matching row is flagged; other owners keep their flag, and if no row matches,
        // nothing is updated or inserted.
        android.database.sqlite.SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("owner", true);
        db.update("participant",
                values,
                String.format("%s = ? AND %s = ?", "group_jid", "jid"),
                new String[]{groupJid, jid});
    }

    @Override
    public boolean isOwner(String groupJid, String jid) {
        // Stays false when the JID has no row in the group; only the first matching row is read,
        // and only the value 1 counts as owner.
        boolean admin = false;

        String query = "group_jid = ? AND jid = ?";
        String [] args = {groupJid, jid};
        String columns[] = { "owner" };

        SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.query("participant", columns, query, args, null, null, null);

        try {
            if (cursor.moveToNext()) {
                int result = cursor.getInt(0);
                if (result == 1) {
                    admin = true;
                }
            }
        } finally {
            cursor.close();
        }

        return admin;
    }

    @Override
    public void delete(String groupJid) {
        // The inherited chat deletion runs first, then every participant row of the group is
        // removed.
        super.delete(groupJid);

        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        db.delete("participant",
                String.format("%s = ?", "group_jid"),
                new String[]{groupJid});
    }

    @Override
    public List<Contact> getMembers(String groupJid) {
        // Only non-owner rows count as members; the alias is null, so the account's own contact
        // would get a null name here.
        List<String> members = getMembersJid(groupJid);
        return getMembers(members, null);
    }

    @Override
    public List<String> getMembersJid(String groupJid) {
        // Selects rows whose owner column equals 0, for example those written by addMembers.
        String query = String.format("%s = ? AND %s = ?", "group_jid", "owner");
        String [] args = {groupJid, String.valueOf(0)};
        String columns[] = { "jid" };

        SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();

        List<String> memberList;

        Cursor cursor = db.query("participant", columns, query, args, null, null, null);

        try {
            memberList = new ArrayList<>();

            while (cursor.moveToNext()) {
                memberList.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return memberList;
    }

    @Override
    public List<Contact> getMembers(List<String> jids, String ownAlias) {
        String accountJid = super.getAccountRepository().getJID();
        List<Contact> members = new ArrayList<>();

        // Gives one contact per input JID in input order, duplicates included, since an unknown
        // contact fills in for JIDs the contact repository lacks.
        for (String jid: jids) {
            Contact contact;

            if (jid.equals(accountJid)) {
                contact = createAccountContact(jid, ownAlias);
            } else {
                contact = contactRepository.get(jid);

                if (contact == null) {
                    contact = contactRepository.createUnknownContact(jid);
                }
            }
            members.add(contact);
        }

        return members;
    }

    @Override
    public boolean hasParticipant(String jid) {
        // A null group JID drops the group condition, so this asks whether the JID is a
        // participant in any group.
        return hasParticipant(null, jid);
    }

    @Override
    public boolean hasParticipant(String groupJid, String jid) {
        // Null columns selects every column; only the row count is used.
        String columns[] = null;
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();

        StringBuilder query = new StringBuilder(String.format("%s = ?", "jid"));
        List<String> params = new ArrayList<>();
        params.add(jid);

        // Example: ("g", "a") builds "jid = ? AND group_jid = ?" with arguments ["a", "g"],
        // keeping clause order and argument order aligned.
        if (groupJid != null) {
            query.append(String.format(" AND %s = ?", "group_jid"));
            params.add(groupJid);
        }

        Cursor cursor = db.query("participant", columns, query.toString(), params.toArray(new String[params.size()]), null, null, null);

        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<String> getParticipantsJid(String groupJid) {
        // Key order follows the HashMap, and repeated rows for one JID collapse into a single
        // entry.
        Map<String, Boolean> members = getParticipantsMapJid(groupJid);
        return new ArrayList<>(members.keySet());
    }

    private Map<String, Boolean> getParticipantsMapJid(String groupJid) {
        String query = String.format("%s = ?", "group_jid");
        String [] args = { groupJid };
        String columns[] = { "jid", "owner" };

        Map<String, Boolean> members;

        SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();
        Cursor cursor = db.query("participant", columns, query, args, null, null,  null);

        try {
            members = new HashMap<>();

            while (cursor.moveToNext()) {
                // Column 1 is owner; a later duplicate row for the same JID overwrites the earlier
                // flag.
                int result = cursor.getInt(1);
                Boolean admin = result == 1;
                members.put(cursor.getString(0), admin);
            }
        } finally {
            cursor.close();
        }

        return members;
    }

    @Override
    public List<Contact> getParticipants(String groupId, String ownAlias) {
        Map<String, Boolean> participants = getParticipantsMapJid(groupId);
        return createParticipants(participants, ownAlias);
    }

    @Override
    public List<Contact> getParticipants(String groupId, String ownAlias, List<String> jidFilter) {
        Map<String, Boolean> participants = getParticipantsMapJid(groupId);
        // retainAll on the key set removes entries from the map itself; filter JIDs that are not
        // in the group are simply ignored.
        participants.keySet().retainAll(jidFilter);
        return createParticipants(participants, ownAlias);
    }

    private List<Contact> createParticipants(Map<String, Boolean> participants, String ownAlias) {
        List<Contact> contacts = new ArrayList<>();
        String accountJid = super.getAccountRepository().getJID();

        for (String jid: participants.keySet()) {
            Contact contact;

            if(jid.equals(accountJid)) {
                contact = createAccountContact(accountJid, ownAlias);
            } else {
                contact = contactRepository.get(jid);

                if (contact == null) {
                    contact = contactRepository.createUnknownContact(jid);
                }
            }
            contact.setState(createState(jid, participants.get(jid)));
            contacts.add(contact);
        }

        // Sorting happens after every contact has its final state set.
        Collections.sort(contacts, new ParticipantComparator());

        return contacts;
    }

    /**
     * Status text is fetched only when ChatManager does not report a missing friendship and is
     * null otherwise; owners get OWNER, all others INEXISTENT.
     */
    private State createState(String jid, boolean isAdmin) {
        String statusText = null;

        if (!ChatManager.INSTANCE.hasNoFriendship(jid)) {
            statusText = metadataRepository.getState(jid);
        }

        return new State(statusText, isAdmin ? StateMode.OWNER : StateMode.INEXISTENT);
    }

    @Override
    public int countParticipants(String groupJid, boolean includeAccount) {
        SQLiteDatabase db = super.getDatabaseHandler().getReadableDatabase();

        List<String> queryParams = new ArrayList<>();
        queryParams.add("participant");
        queryParams.add("group_jid");

        List<String> params = new ArrayList<>();
        params.add(groupJid);

        // Table and column names are filled in through String.format, while values are bound
        // through "?" arguments.
        StringBuilder query = new StringBuilder("SELECT * FROM %s WHERE %s = ?");

        // Example: with includeAccount false the query becomes "SELECT * FROM participant WHERE
        // group_jid = ? AND jid != ?" with [groupJid, accountJid], so the account's own row is not
        // counted.
        if (!includeAccount) {
            query.append(" AND %s != ?");
            queryParams.add("jid");
            params.add(getAccountRepository().getJID());
        }

        String[] queryParamsArray = new String[queryParams.size()];
        Cursor cursor = db.rawQuery(String.format(query.toString(), queryParams.toArray(queryParamsArray)), params.toArray(new String[params.size()]));

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<String> findParticipantsWithoutProfileName(String groupJid) {
        List<String> contactsWithProfileName = null;
        List<String> participants = getParticipantsJid(groupJid);
        // The account's own JID is removed so only other participants are checked for a missing
        // profile name.
        participants.remove(getAccountRepository().getJID());
        List<String> contactsWithoutProfileName = contactRepository.getUnknownContacts(participants);

        // Returns null when the contact repository reports no unknown contacts or returns null;
        // otherwise returns the metadata repository's result for those JIDs.
        if (contactsWithoutProfileName != null && !contactsWithoutProfileName.isEmpty()) {
            contactsWithProfileName = metadataRepository.getUnknownProfileNames(contactsWithoutProfileName);
        }

        return contactsWithProfileName;
    }

    private Contact createAccountContact(String accountJid, String alias) {
        Contact contact = new Contact();
        contact.setName(alias);
        contact.setJid(accountJid);
        // State is always INEXISTENT here, so in getMembers the account never shows as owner;
        // createParticipants overwrites it afterwards.
        contact.setState(new State(metadataRepository.getState(accountJid), StateMode.INEXISTENT));
        contact.setProfilePicture(getFileSystemService().getProfilePictureByJid(accountJid));
        return contact;
    }
}
