/*
 * Lets the user pick a new group owner from a checkable contact list and hands the choice back to
 * the calling activity.
 */
package de.belvezo.messenger.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.belvezo.messenger.contact.AbstractContactsCheckActivity;
import de.belvezo.messenger.contact.model.CheckContact;

import java.util.ArrayList;

public class OwnerSelectActivity extends AbstractContactsCheckActivity {
    @Override
    public void finish(ArrayList<CheckContact> data) {
        // Only exactly one selection sets RESULT_OK with the original "chat" extra and the chosen
        // JID as "newOwner"; zero or several just finish.
        if (data.size() == 1) {
            Bundle extra = new Bundle();
            extra.putSerializable("chat", getIntent().getExtras().getSerializable("chat"));
            extra.putString("newOwner", data.get(0).getJid());

            Intent intent = new Intent();
            intent.putExtras(extra);

            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void back() {
        // do not allow back navigation
    }
}
