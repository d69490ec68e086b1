package de.belvezo.messenger.chat;

import android.os.Bundle;

import de.belvezo.messenger.R;
import de.belvezo.messenger.profile.ProfileImageFragment;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.util.FragmentManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Info screen of a one-to-one chat: the contact's picture with a ContactInfoFragment below, from
 * the "chat" extra.
 */
public class ContactInfoActivity extends InfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chat chat = getChat();
        Map<String, Serializable> params = new HashMap<>();
        params.put("chat", chat);
        FragmentManager.openFragment(getSupportFragmentManager(), R.id.empty_layout, ProfileImageFragment.create(ContactInfoFragment.class,
                R.string.contact_info, R.drawable.user, chat.getProfilePicture(), chat.getJid(), false, true, false, params));
    }
}
