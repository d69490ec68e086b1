/*
 * Row variants that decide each contact row's metadata views.
 */
package de.belvezo.messenger.contact;

public enum ContactLayoutType {
    DEFAULT,
    STATE,
    GROUP,
    PUBLIC_GROUP,
    REMOVE,
    CHECK,
    INVITE
}
