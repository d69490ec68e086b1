/*
 * Base for SQLite repositories: holds the shared DatabaseHandler and converts booleans to 1 or 0
 * for storage.
 */
package de.belvezo.messenger.service.repository;

import de.belvezo.messenger.service.domain.DatabaseHandler;

public class AbstractRepository
{
	private DatabaseHandler databaseHandler;

	public AbstractRepository(DatabaseHandler databaseHandler)
	{
		this.databaseHandler = databaseHandler;
	}

	public DatabaseHandler getDatabaseHandler()
	{
		return this.databaseHandler;
	}

	public int booleanToInt(boolean value)
	{
		return value ? 1 : 0;
	}

	public boolean intToBoolean(int value)
	{
		// Only 1 reads as true; 0, 2 or -1 all give false.
		return value == 1;
	}
}
