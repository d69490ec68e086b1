/*
 * Reads and writes the account table, which is treated as a single row. getAccount also pulls the
 * profile name and state for that jid from MetadataRepository. register replaces the existing row
 * and marks it verified. The update methods carry no where clause, so they touch every row, and
 * most report success only when exactly one row changed. Single-column getters read the first row
 * and return null when the table is empty.
 */
package de.belvezo.messenger.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvezo.messenger.service.domain.Account;
import de.belvezo.messenger.service.domain.DatabaseHandler;

public class AccountRepository extends AbstractRepository
{
	private final MetadataRepository metadataRepository;

	public AccountRepository(DatabaseHandler databaseHandler, MetadataRepository metadataRepository)
	{
		super(databaseHandler);
		this.metadataRepository = metadataRepository;
	}

	/**
	 * Reads only the first row and returns null when the table has none; profile name and state
	 * come from MetadataRepository, not this table.
	 */
	public Account getAccount()
    {
        String[] columns = {
				"jid",
                "nickname",
				"phone_number",
                "publicly"
        };
		SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();
		try (Cursor cursor = db.query("account", columns, null, null, null, null, null))
		{
			if (cursor.moveToNext())
			{
				String jid = cursor.getString(0);
				String nickname = cursor.getString(1);
				String phoneNumber = cursor.getString(2);
				// Only a stored 1 counts as public.
				boolean publicly = (cursor.getInt(3) == 1);
				String profileName = metadataRepository.getProfileName(jid);
				String state = metadataRepository.getState(jid);

				return new Account(jid, nickname, phoneNumber, profileName, state, publicly);
			}

			return null;
        }
    }

	public boolean register(Account account)
	{
		return register(account.jid, account.nickname, account.phoneNumber, account.getPublicly());
	}

	/**
	 * The old row is deleted only when isRegistered finds exactly one row; an empty table skips
	 * the delete. The new row is always marked verified, and the result is false only when insert
	 * reports -1.
	 */
	public boolean register(String jid, String nickname, String phoneNumber, boolean publicly)
    {
        SQLiteDatabase db = getDatabaseHandler().getWritableDatabase();
        if (isRegistered()) db.delete("account", null, null);

        ContentValues values = new ContentValues();
		values.put("jid", jid);
        values.put("nickname", nickname);
		values.put("phone_number", phoneNumber);
        values.put("publicly", publicly);

        values.put("verified", true);
        return  db.insert("account", null, values) != -1;
    }

	/**
	 * True only for exactly one row; zero rows or several rows both give false.
	 */
	public boolean isRegistered()
    {
		try (Cursor cursor = getDatabaseHandler().getReadableDatabase().rawQuery("SELECT * FROM account", null))
		{
			return cursor.getCount() == 1;
		}
    }

	public boolean isVerified()
    {
		try (Cursor cursor = getDatabaseHandler().getReadableDatabase().query("account", new String[] { "verified" }, null, null, null, null, null))
        {
            if (cursor.moveToNext())
			{
                return cursor.getInt(0) == 1;
			}

			return false;
        }
    }

    /**
     * Updates all rows and reports nothing back, so an empty table passes silently.
     */
    public void setVerified(boolean verified)
    {
        SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("verified", verified);

        db.update("account", values, null, null);
    }

    public String getNickname()
    {
        Account account = getAccount();

        return account != null ? account.nickname : null;
    }

	/**
	 * Returns false on an empty table, since zero rows are updated.
	 */
	public boolean setNickname(String nickname)
    {
		SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nickname", nickname);

		return db.update("account", values, null, null) == 1;
    }

    public boolean isPublicly()
    {
        Account account = getAccount();

		return account != null && account.getPublicly();
	}

	public boolean setPublicly(boolean publicly)
	{
		SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stored explicitly as 1 or 0 so the == 1 checks in getAccount and isPublicly read it back
		// correctly.
		values.put("publicly", publicly ? 1 : 0);

		return db.update("account", values, null, null) == 1;
	}

    public String getPhoneNumber()
	{
		return getColumnValue("phone_number");
	}

	/**
	 * Lets a caller pass a database handle it already has instead of opening a readable one here.
	 */
	public String getPhoneNumber(SQLiteDatabase db)
	{
		return getColumnValue(db, "phone_number");
	}

	public String getJID()
	{
		return getColumnValue("jid");
	}

	/**
	 * A missing row gives false, the same as an unsubscribed account.
	 */
	public boolean hasSubscription()
	{
		SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();
		try (Cursor cursor = db.query("account", new String[] { "subscription" }, null, null, null, null, null))
		{
			if (cursor.moveToNext())
			{
				return cursor.getInt(0) == 1;
			}
			return false;
		}
	}

	public boolean setSubscription(boolean subscription)
	{
		SQLiteDatabase db = super.getDatabaseHandler().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("subscription", subscription ? 1 : 0);

		return db.update("account", values, null, null) == 1;
	}

	private String getColumnValue(String column)
    {
		SQLiteDatabase db = getDatabaseHandler().getReadableDatabase();
		return getColumnValue(db, column);
    }

	/**
	 * Returns the column from the first row as text; the result is null both when the table is
	 * empty and when the stored value is NULL.
	 */
	private String getColumnValue(SQLiteDatabase db, String column)
	{
		try (Cursor cursor = db.query("account", new String[] { column }, null, null, null, null, null))
		{
			if (cursor.moveToNext())
			{
				return cursor.getString(0);
			}

			return null;
		}
	}
}
