/*
 * Contract for one migration step: version gate, completion check, execution, installed flag.
 */
package de.belvezo.messenger.update;

public interface Update {

	Version getVersion();

	boolean isComplete();

	void execute() throws Exception;

	boolean isInstalled();

	void setInstalled();

	int getDescription();

	String[] getPermissions();

}
