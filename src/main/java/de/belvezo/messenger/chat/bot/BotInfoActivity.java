/*
 * On creation, puts a ProfileImageFragment into the empty_layout container with the bot_info
 * title, the bot drawable and the chat's picture and jid, and hands it the BotInfoFragment class
 * and a map that holds the chat under the key "chat".
 */
package de.belvezo.messenger.chat.bot;

import android.os.Bundle;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.InfoActivity;
import de.belvezo.messenger.profile.ProfileImageFragment;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.util.FragmentManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Info screen of a bot chat: its picture with a BotInfoFragment below, from the "chat" extra.
 */
public class BotInfoActivity extends InfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chat chat = getChat();
        // The values must be Serializable, and the Chat placed under "chat" must therefore be
        // Serializable too.
        Map<String, Serializable> params = new HashMap<>();
        params.put("chat", chat);
        FragmentManager.openFragment(getSupportFragmentManager(), R.id.empty_layout, ProfileImageFragment.create(BotInfoFragment.class,
                R.string.bot_info, R.drawable.bot, chat.getProfilePicture(), chat.getJid(), false, true, false, params));
    }
}
