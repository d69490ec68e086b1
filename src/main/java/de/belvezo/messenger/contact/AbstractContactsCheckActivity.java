/*
 * A screen that hosts a single ContactsCheckFragment in an empty layout and offers a finish menu
 * item. Subclasses say what happens on leaving through back and what is done with the checked
 * contacts through finish(contacts). The finish item calls finish(contacts) only after the
 * fragment validates, unless the intent turns validation off.
 */
package de.belvezo.messenger.contact;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.belvezo.messenger.R;
import de.belvezo.messenger.common.AbstractToolbarActivity;
import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.media.keyboard.KeyBoardUtil;
import de.belvezo.messenger.util.FragmentManager;

import java.util.ArrayList;

public abstract class AbstractContactsCheckActivity extends AbstractToolbarActivity {

    protected ContactsCheckFragment contactsCheckFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactsCheckFragment = ContactsCheckFragment.create();
        FragmentManager.openFragment(getSupportFragmentManager(), R.id.empty_layout, contactsCheckFragment);
    }

    @Override
    public int getLayout() {
        return R.layout.layout_empty;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for every menu item, before the item is handled.
        KeyBoardUtil.hideKeyboard(this);

        int id = item.getItemId();
        if (id == android.R.id.home) {
            back();
            finish();
            return true;
        }

        if (id == R.id.finish) {
            ContactsCheckFragment chooseFragment = contactsCheckFragment;
            // Validation is on unless the caller passes false in the "validate" extra; when it
            // fails, false is returned and the screen stays open.
            boolean validate = getIntent().getBooleanExtra("validate", true);
            if (!validate || chooseFragment.validate()) {
                finish(getCheckedContacts());
                return true;
            }
            return false;
        }

        return super.onOptionsItemSelected(item);
    }


    public abstract void back();

    public abstract void finish(ArrayList<CheckContact> contacts);

    @Override
    public void onBackPressed() {
        // The default back handling runs first and the subclass hook runs after it.
        super.onBackPressed();
        back();
    }

    public ArrayList<CheckContact> getCheckedContacts() {
        // The cast requires the fragment to return an ArrayList.
        return (ArrayList<CheckContact>) contactsCheckFragment.getCheckedContacts();
    }
}
