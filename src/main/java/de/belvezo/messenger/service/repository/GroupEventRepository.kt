/*
 * Reads and writes rows of the group_event table through the database handler. Events go in whole
 * through save, or as a join by the current account, whose jid the account repository supplies.
 * Timestamps are stored as epoch milliseconds and read back as Date, and types are stored as enum
 * names.
 */
package de.belvezo.messenger.service.repository

import android.content.ContentValues
import de.belvezo.messenger.service.domain.DatabaseHandler
import de.belvezo.messenger.service.domain.GroupEvent
import de.belvezo.messenger.service.domain.GroupEventType
import java.util.Date

class GroupEventRepository(
    val databaseHandler: DatabaseHandler,
    val accountRepository: AccountRepository,
) {
    /**
     * Returns every event ordered by id, and use closes the cursor even if mapping a row throws.
     */
    fun getAll(): List<GroupEvent> {
        val groupEvents = mutableListOf<GroupEvent>()
        val query = String.format("SELECT * FROM %s ORDER BY %s ASC", "group_event", "id")
        databaseHandler.readableDatabase.rawQuery(query, null).use { cursor ->
            val jidColumnIndex = cursor.getColumnIndex("jid")
            val typeColumnIndex = cursor.getColumnIndex("type")
            val previousValueIndex = cursor.getColumnIndex("previous_value")
            val currentValueIndex = cursor.getColumnIndex("current_value")
            val timestampColumnIndex = cursor.getColumnIndex("timestamp")
            val groupJidColumnIndex = cursor.getColumnIndex("group_jid")
            // Column indexes were resolved once above, so each row is read by position.
            while (cursor.moveToNext()) {
                // valueOf throws IllegalArgumentException when a stored type matches no enum
                // entry.
                groupEvents.add(
                    GroupEvent(
                        jid = cursor.getString(jidColumnIndex),
                        type = GroupEventType.valueOf(cursor.getString(typeColumnIndex)),
                        previousValue = cursor.getString(previousValueIndex),
                        currentValue = cursor.getString(currentValueIndex),
                        timestamp = Date(cursor.getLong(timestampColumnIndex)),
                        groupJid = cursor.getString(groupJidColumnIndex)
                    )
                )
            }
        }
        return groupEvents
    }

    /**
     * Writes each field as one row, and null previous or current values are stored as SQL NULL.
     */
    fun save(groupEvent: GroupEvent) {
        val database = databaseHandler.writableDatabase
        val values = ContentValues()
        values.put("jid", groupEvent.jid)
        values.put("type", groupEvent.type.name)
        values.put("previous_value", groupEvent.previousValue)
        values.put("current_value", groupEvent.currentValue)
        values.put("timestamp", groupEvent.timestamp.time)
        values.put("group_jid", groupEvent.groupJid)
        database.insert("group_event", null, values)
    }

    /**
     * Records a JOIN by the current account at the present time and leaves the previous and
     * current values unset, which is the row getJoinDate later looks up.
     */
    fun join(groupJid: String) {
        val database = databaseHandler.writableDatabase
        val values = ContentValues()
        values.put("jid", accountRepository.getJID())
        values.put("type", GroupEventType.JOIN.name)
        values.put("timestamp", Date().time)
        values.put("group_jid", groupJid)
        database.insert("group_event", null, values)
    }

    /**
     * Takes the timestamp from the first matching JOIN row for this account and group, or returns
     * null when there is none.
     */
    fun getJoinDate(groupJid: String): Date? {
        val database = databaseHandler.readableDatabase
        val cursor = database.rawQuery(
            "SELECT timestamp FROM group_event WHERE group_jid = ? AND jid = ? AND type = ?",
            arrayOf(groupJid, accountRepository.getJID(), GroupEventType.JOIN.name)
        )
        val joinDate = if (cursor.moveToFirst()) Date(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))) else null
        cursor.close()
        return joinDate
    }

    /**
     * Removes every event of the group, join rows included, so getJoinDate then returns null for
     * it.
     */
    fun delete(groupJid: String) {
        val database = databaseHandler.writableDatabase
        database.delete("group_event", String.format("%s = ?", "group_jid"), arrayOf(groupJid))
    }
}
