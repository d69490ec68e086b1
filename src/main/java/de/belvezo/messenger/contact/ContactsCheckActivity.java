/*
 * Contact selection screen that hands the checked contacts back to its caller as its result and
 * then closes.
 */
package de.belvezo.messenger.contact;

import android.content.Intent;
import android.os.Bundle;

import de.belvezo.messenger.contact.model.CheckContact;

import java.util.ArrayList;

public class ContactsCheckActivity extends AbstractContactsCheckActivity {

    /**
     * Sent as the result code in place of RESULT_OK, so callers must compare against this value.
     */
    public static final int CHECKED_CONTACTS_RESULT_CODE = 1;

    /**
     * Empty, so this screen adds no back handling of its own.
     */
    @Override
    public void back() {
    }

    @Override
    public void finish(ArrayList<CheckContact> contacts) {
        finishWithResult(contacts);
    }

    private void finishWithResult(ArrayList<CheckContact> contacts) {
        Bundle conData = new Bundle();
        // Callers read the list back under the "checkedContacts" key from the result intent's
        // extras.
        conData.putSerializable("checkedContacts", contacts);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(CHECKED_CONTACTS_RESULT_CODE, intent);
        finish();
    }
}
