/*
 * Contract for an action that reports whether it may run, then runs.
 */
package de.belvezo.messenger.command;

public interface Command {

    boolean isEnabled();

    void execute();

}
