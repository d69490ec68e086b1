/*
 * Holds a contact's jid, name and lookup key, set once in the constructor and readable only
 * through getters. It is Serializable so it can be passed in serialized form.
 */
package de.belvezo.messenger.service.domain;

import java.io.Serializable;

public class DefaultContact implements Serializable {

    private String jid;
    private String name;
    private String lookupKey;

    public DefaultContact(String jid, String name, String lookupKey) {
        this.jid = jid;
        this.name = name;
        this.lookupKey = lookupKey;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public String getLookupKey() {
        return lookupKey;
    }
}
