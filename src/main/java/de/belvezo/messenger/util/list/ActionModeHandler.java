/*
 * Declares checking, opening and updating a mode by list position.
 */
package de.belvezo.messenger.util.list;

public interface ActionModeHandler {

    boolean isActive();

    void open(int position);

    boolean update(int position);

}
