package de.belvezo.messenger.service.repository.impl;

import de.belvezo.messenger.service.domain.DatabaseHandler;

/**
 * A AbstractRepository is for reusable functions of all repositories.
 */
public class AbstractRepository {

    /** Reference to the DatabaseHandler. */
    private DatabaseHandler databaseHandler;

    /**
     * Constructs a {@code AbstractRepository} with the given {@link DatabaseHandler}.
     *
     * @param databaseHandler A reference of the {@link DatabaseHandler}
     */
    public AbstractRepository(DatabaseHandler databaseHandler)
    {
        // Subclasses reach both the readable and the writable database through this handler on
        // every call.
        this.databaseHandler = databaseHandler;
    }

    /**
     * Returns a reference of this {@link DatabaseHandler}.
     *
     * @return references to {@link DatabaseHandler}
     */
    public DatabaseHandler getDatabaseHandler()
    {
        return databaseHandler;
    }

    /**
     * Converts a boolean to a int.
     *
     * @param bool boolean to be converted
     * @return Int converted boolean
     */
    public int booleanToInt(boolean bool)
    {
        // SQLite has no boolean column type, so flags are stored as 1 or 0.
        return bool ? 1 : 0;
    }

    /**
     * Converts a int to a boolean.
     *
     * @param i int to be converted
     * @return Boolean converted int
     */
    public boolean intToBoolean(int i)
    {
        // Only exactly 1 reads as true; any other stored value, such as 2 or -1, reads as false.
        return i == 1;
    }
}
