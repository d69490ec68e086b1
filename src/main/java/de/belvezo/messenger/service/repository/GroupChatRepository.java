/*
 * Stores group membership as rows of the participant table, each holding a group_jid, a member jid
 * and an owner flag read back as 1 for true, and turns those rows into Contact objects for
 * display. Writes go through addParticipant and deleteParticipants, and the other add and delete
 * calls reduce to these two. Reads come either as plain jid lists or through
 * getParticipantsMapJid, whose jid-to-owner map createParticipants resolves into sorted contacts.
 * The signed-in account's own jid is never looked up in ContactRepository; it is always built from
 * the AccountRepository jid, the given account name and metadata.
 */
package de.belvezo.messenger.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.comparator.ParticipantComparator;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.domain.Participant;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.StateMode;
import de.belvezo.messenger.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatRepository extends ChatRepository {
    /**
     * Kept here as well as in the parent so participant states and unknown profile names can be
     * read directly.
     */
    private final MetadataRepository metadataRepository;
    private final ContactRepository contactRepository;

    public GroupChatRepository(DatabaseHandler databaseHandler,
                               MetadataRepository metadataRepository,
                               MessageRepository messageRepository,
                               GroupEventRepository groupEventRepository,
                               AccountRepository accountRepository,
                               ContactRepository contactRepository,
                               FileSystemService fileSystemService) {
        super(databaseHandler, accountRepository, metadataRepository, messageRepository, groupEventRepository, fileSystemService);
        this.metadataRepository = metadataRepository;
        this.contactRepository = contactRepository;
    }

    public List<Participant> getAllParticipants() {
        List<Participant> result = new ArrayList<>();
        try (Cursor cursor = super.getDatabaseHandler().getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s", "participant"), null)) {
            // moveToFirst returns false on an empty table, so the do-while body never runs and an
            // empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    String groupJid = cursor.getString(cursor.getColumnIndexOrThrow("group_jid"));
                    String jid = cursor.getString(cursor.getColumnIndexOrThrow("jid"));
                    // Any owner value other than 1 is read as a plain member.
                    boolean owner = cursor.getInt(cursor.getColumnIndexOrThrow("owner")) == 1;
                    result.add(new Participant(groupJid, jid, owner));
                } while (cursor.moveToNext());
            }
        }
        return result;
    }

    public void addParticipant(Participant participant) {
        this.addParticipant(participant.getGroupJid(), participant.getJid(), participant.getOwner());
    }

    /**
     * Inserts one row per call with no duplicate check here, so calling it twice for the same pair
     * relies on the table's own constraints.
     */
    public void addParticipant(String groupJid, String jid, boolean owner) {
        SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_jid", groupJid);
        values.put("jid", jid);
        values.put("owner", owner);
        database.insert("participant", null, values);
    }

    public void addMembers(String groupJid, List<String> jids) {
        // Members are always inserted with owner false; owners are only set through addParticipant
        // or changeOwner.
        jids.forEach(jid -> this.addParticipant(groupJid, jid, false));
    }

    public void deleteMembers(String groupJid, List<String> jids) {
        this.deleteParticipants(groupJid, jids);
    }

    public void deleteParticipant(String groupJid, String jid) {
        this.deleteParticipants(groupJid, Collections.singletonList(jid));
    }

    public void deleteParticipants(String groupJid, List<String> jids) {
        // Slot 0 binds the group_jid placeholder and the remaining slots bind the IN list, so the
        // array is one longer than jids.
        String[] args = new String[jids.size() + 1];
        args[0] = groupJid;
        StringBuilder stringBuilder = new StringBuilder();
        // The builder receives the placeholder text for the IN clause, and the returned values are
        // copied after groupJid in the same order the placeholders appear.
        String[] participants = DatabaseUtil.createINParams(jids, stringBuilder);
        System.arraycopy(participants, 0, args, 1, participants.length);
        super.getDatabaseHandler().getWritableDatabase().delete(
                "participant",
                String.format("%s = ? AND %s IN (%s)", "group_jid", "jid", stringBuilder),
                args);
    }

    public List<String> deleteAllParticipants(String groupJid) {
        // The jids are read before the delete so the caller still learns who was removed, since
        // the rows are gone afterwards.
        List<String> participantsJid = this.getParticipantsJid(groupJid);
        this.deleteParticipants(groupJid, participantsJid);
        return participantsJid;
    }

    public void changeOwner(String groupJid, String newOwnerJid) {
        SQLiteDatabase database = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the row matching both group and new owner jid is updated; if no such row exists
        // nothing changes.
        values.put("owner", true);

        database.update("participant",
                values,
                String.format("%s = ? AND %s = ?", "group_jid", "jid"),
                new String[]{groupJid, newOwnerJid});
    }

    public boolean isOwner(String groupJid, String jid) {
        SQLiteDatabase database = this.getDatabaseHandler().getReadableDatabase();
        final String query = "group_jid = ? AND jid = ?";
        Cursor cursor = database.query("participant", new String[]{"owner"},
                query, new String[]{groupJid, jid}, null, null, null);
        try {
            // Only the first matching row is checked; no row means the jid is not in the group and
            // false is returned.
            if (cursor.moveToNext()) {
                return cursor.getInt(0) == 1;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    @Override
    public void delete(String groupJid) {
        // The parent's delete runs first, and the group's participant rows are removed after it.
        super.delete(groupJid);

        super.getDatabaseHandler().getWritableDatabase().delete(
                "participant",
                String.format("%s = ?", "group_jid"), new String[]{groupJid});
    }

    public List<Contact> getMembers(String groupJid) {
        return this.getMembers(this.getMembersJid(groupJid), null);
    }

    public List<String> getMembersJid(String groupJid) {
        SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
        // Filtering on owner equal to 0 leaves owners out, so "members" here means non-owner
        // participants only.
        final String query = String.format("%s = ? AND %s = ?", "group_jid", "owner");

        Cursor cursor = database.query("participant",
                new String[] {"jid"}, query,
                new String[] {groupJid, String.valueOf(0)}, null, null, null);
        try {
            List<String> members = new ArrayList<>();
            while (cursor.moveToNext()) {
                members.add(cursor.getString(0));
            }
            return members;
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps the order of membersJid; an unknown jid becomes a placeholder contact from
     * createUnknownContact rather than being skipped.
     */
    public List<Contact> getMembers(List<String> membersJid, String accountName) {
        final String accountJid = super.getAccountRepository().getJID();

        List<Contact> members = new ArrayList<>();
        for (String memberJid : membersJid) {
            Contact contact;
            if (memberJid.equals(accountJid)) {
                contact = this.createAccountContact(memberJid, accountName);
            } else {
                contact = this.contactRepository.get(memberJid);
                if (contact == null)
                    contact = this.contactRepository.createUnknownContact(memberJid);
            }
            members.add(contact);
        }

        return members;
    }

    public boolean hasParticipant(String jid) {
        // A null group drops the group_jid condition, so this asks whether the jid takes part in
        // any group.
        return this.hasParticipant(null, jid);
    }

    public boolean hasParticipant(String groupJid, String jid) {
        SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();
        StringBuilder queryBuilder = new StringBuilder(String.format("%s = ?", "jid"));
        List<String> args = new ArrayList<>();
        args.add(jid);
        if(groupJid != null) {
            queryBuilder.append(String.format(" AND %s = ?", "group_jid"));
            args.add(groupJid);
        }

        try (Cursor cursor = database.query("participant", null, queryBuilder.toString(), args.toArray(new String[args.size()]), null, null, null)) {
            // Only the row count is used, so every column is fetched but none is read.
            return cursor.getCount() > 0;
        }
    }

    public List<String> getParticipantsJid(String groupJid) {
        // Order follows the HashMap key set, so callers must not rely on it; the new list can be
        // changed freely by the caller.
        return new ArrayList<>(this.getParticipantsMapJid(groupJid).keySet());
    }

    private Map<String, Boolean> getParticipantsMapJid(String groupJid) {
        SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();

        final String query = String.format("%s = ?", "group_jid");
        try (Cursor cursor = database.query("participant",
                new String[] {"jid", "owner"}, query,
                new String[] {groupJid}, null, null, null)) {
            // A jid repeated within the group keeps only the owner flag of the last row read.
            Map<String, Boolean> result = new HashMap<>();

            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getInt(1) == 1);
            }

            return result;
        }
    }

    public List<Contact> getParticipants(String groupJid, String accountName) {
        return this.createParticipants(this.getParticipantsMapJid(groupJid), accountName);
    }

    public List<Contact> getParticipants(String groupJid, String accountName, List<String> participantsJid) {
        Map<String, Boolean> resultMap = this.getParticipantsMapJid(groupJid);
        // Removing keys through keySet also removes their map entries, so only participants both
        // in the group and in participantsJid stay; jids not in the group are ignored.
        resultMap.keySet().retainAll(participantsJid);

        return this.createParticipants(resultMap, accountName);
    }

    private List<Contact> createParticipants(Map<String, Boolean> resultMap, String accountName) {
        List<Contact> participants = new ArrayList<>();

        String accountJid = super.getAccountRepository().getJID();
        Contact contact;
        for (String participantJid : resultMap.keySet()) {
            if (participantJid.equals(accountJid)) {
                contact = this.createAccountContact(accountJid, accountName);
            } else {
                contact = this.contactRepository.get(participantJid);
                if (contact == null) contact = this.contactRepository.createUnknownContact(participantJid);
            }
            // The unboxed owner flag picks the state mode, so contacts fetched from the repository
            // get their state overwritten here.
            contact.setState(this.createState(participantJid, resultMap.get(participantJid)));
            participants.add(contact);
        }

        // The result is sorted by ParticipantComparator, which also hides the HashMap iteration
        // order.
        participants.sort(new ParticipantComparator());
        return participants;
    }

    private State createState(String jid, boolean owner) {
        // For a jid that ChatManager reports as having no friendship the state text is null and
        // metadata is not read.
        String state = ChatManager.INSTANCE.hasNoFriendship(jid) ? null : this.metadataRepository.getState(jid);
        return new State(state, owner ? StateMode.OWNER : StateMode.INEXISTENT);
    }

    public int countParticipants(String groupJid, boolean includeAccount) {
        SQLiteDatabase database = super.getDatabaseHandler().getReadableDatabase();

        // args1 fills the %s table and column names via String.format, while args2 holds values
        // bound to the ? placeholders.
        List<String> args1 = new ArrayList<>();
        args1.add("participant");
        args1.add("group_jid");

        List<String> args2 = new ArrayList<>();
        args2.add(groupJid);

        StringBuilder queryBuilder = new StringBuilder("SELECT * FROM %s WHERE %s = ?");
        // With includeAccount false, the query becomes "SELECT * FROM participant WHERE group_jid
        // = ? AND jid != ?" bound to groupJid and the account jid.
        if(!includeAccount) {
            queryBuilder.append(" AND %s != ?");
            args1.add("jid");
            args2.add(this.getAccountRepository().getJID());
        }

        try (Cursor cursor = database.rawQuery(String.format(queryBuilder.toString(),
                args1.toArray(new Object[args1.size()])),
                args2.toArray(new String[args2.size()]))) {
            return cursor.getCount();
        }
    }

    public List<String> findParticipantsWithoutProfileName(String groupJid) {
        List<String> participantsJid = this.getParticipantsJid(groupJid);
        // Removes the account's own jid so it is never reported as lacking a profile name.
        participantsJid.remove(this.getAccountRepository().getJID());

        List<String> unknownContacts = this.contactRepository.getUnknownContacts(participantsJid);
        // Returns null rather than an empty list when no participant is an unknown contact, so
        // callers must check for null.
        return unknownContacts == null || unknownContacts.isEmpty() ? null : this.metadataRepository.getUnknownProfileNames(unknownContacts);
    }

    /**
     * The state mode is always INEXISTENT here, even if the account owns the group; only
     * createParticipants applies the owner mode afterwards.
     */
    private Contact createAccountContact(String jid, String profileName) {
        Contact contact = new Contact();
        contact.setName(profileName);
        contact.setJid(jid);
        contact.setState(new State(this.metadataRepository.getState(jid), StateMode.INEXISTENT));
        contact.setProfilePicture(super.getFileSystemService().getProfilePictureByJid(jid));
        return contact;
    }
}
