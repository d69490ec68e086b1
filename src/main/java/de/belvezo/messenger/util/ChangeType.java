/*
 * Enum of the three change kinds: add, update and delete.
 */
package de.belvezo.messenger.util;

public enum ChangeType {
    ADD,
    UPDATE,
    DELETE,
}
