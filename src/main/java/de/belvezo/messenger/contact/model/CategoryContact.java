/*
 * A Contact that carries only a name; every other field keeps Contact's defaults.
 */
package de.belvezo.messenger.contact.model;

import de.belvezo.messenger.service.domain.Contact;

public class CategoryContact extends Contact {

    public CategoryContact(String name) {
        setName(name);
    }

}
