/*
 * Shows the info screen for a group chat: a profile image fragment hosting GroupInfoFragment, a
 * settings menu entry shown only to the owner, and handlers that launch coroutines to invite, ban
 * or edit the subject and description. Picture callbacks are forwarded to a
 * GroupPictureChangeListener built in onCreate, so they rely on onCreate having run first. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy keeps the Chat from
 * getChat in step with name, description, public and read-only changes, for this group's JID only.
 */
package de.belvezo.messenger.chat.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.InfoActivity;
import de.belvezo.messenger.chat.coroutine.BanCoroutine;
import de.belvezo.messenger.chat.coroutine.InviteCoroutine;
import de.belvezo.messenger.chat.coroutine.UpdateDescriptionCoroutine;
import de.belvezo.messenger.chat.coroutine.UpdateSubjectCoroutine;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.profile.GroupPictureChangeListener;
import de.belvezo.messenger.profile.ProfileImageFragment;
import de.belvezo.messenger.profile.ProfilePictureChangeListener;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.FragmentManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfoActivity extends InfoActivity implements ProfilePictureChangeListener, GroupChangeListener {
    private final GroupChatRepository groupChatRepository = ServiceManager.getInstance().getGroupChatRepository();
    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();
    /**
     * Assigned in onCreate; every ProfilePictureChangeListener callback below is forwarded to it,
     * so one arriving before onCreate would hit a null field.
     */
    private GroupPictureChangeListener groupPictureChangeListener;
    private ChatChangeReceiver chatChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ownership is evaluated once here and handed to the fragment, unlike the menu entry,
        // which rechecks it each time.
        ProfileImageFragment profileImageFragment = createProfileImageFragment(getChat(), isOwner());
        groupPictureChangeListener = new GroupPictureChangeListener(this, profileImageFragment);
        FragmentManager.openFragment(getSupportFragmentManager(), R.id.empty_layout, profileImageFragment);

        // These four actions must match the cases in ChatChangeReceiver; an action added here
        // without a case there is received but changes nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("de.belvezo.messenger.chat.name.update");
        intentFilter.addAction("de.belvezo.messenger.chat.descriptionText.update");
        intentFilter.addAction("de.belvezo.messenger.chat.publicly.update");
        intentFilter.addAction("de.belvezo.messenger.chat.readOnly.update");

        chatChangeReceiver = new ChatChangeReceiver();
        BroadcastManager.registerReceiver(this, chatChangeReceiver, intentFilter);
    }

    /**
     * Asks the repository whether the signed-in account's JID owns this chat's JID.
     */
    private boolean isOwner() {
        return groupChatRepository.isOwner(getChat().getJid(), accountRepository.getJID());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, chatChangeReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemInfo = menu.findItem(R.id.group_settings);
        // The lookup can return null if the inflated menu lacks the item, so visibility is only
        // set when it exists.
        if (menuItemInfo != null) {
            menuItemInfo.setVisible(isOwner());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.group_settings) {
            Chat chat = getChat();
            // The current public and read-only flags are read from the chat, which the receiver
            // keeps updated, so the settings screen opens with the latest values.
            ActivityManager.openGroupSettingsActivity(this, chat.getJid(), chat.isPublicly(), chat.isReadOnly());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ProfileImageFragment createProfileImageFragment(Chat chat, boolean owner) {
        String jid = chat.getJid();
        Map<String, Serializable> params = new HashMap<>();
        params.put("chat", chat);
        // The chat travels to the fragment in the params map under the key "chat"; the jid and
        // owner flag are passed separately.
        return ProfileImageFragment.create(GroupInfoFragment.class, R.string.group_info, R.drawable.group, chat.getProfilePicture(), jid, owner, true, false, params);
    }

    @Override
    public void setEditable(boolean enabled) {
        groupPictureChangeListener.setEditable(enabled);
    }

    @Override
    public boolean onPreExecuteEditButton() {
        return groupPictureChangeListener.onPreExecuteEditButton();
    }

    @Override
    public void setProfilePicture(String id, ProfilePicture profilePicture) {
        groupPictureChangeListener.setProfilePicture(id, profilePicture);
    }

    @Override
    public void downloadProfilePicture(String id) {
        groupPictureChangeListener.downloadProfilePicture(id);
    }

    @Override
    public void invite(String jid, List<String> contacts) {
        // An empty selection returns without launching a coroutine.
        if (contacts.isEmpty()) {
            // User did not select any contacts
            return;
        }

        CoroutineManager.INSTANCE.launch(new InviteCoroutine(this, jid, contacts));
    }

    @Override
    public void ban(String jid, List<String> contacts) {
        if (contacts.isEmpty()) {
            // User did not select any contacts
            return;
        }

        CoroutineManager.INSTANCE.launch(new BanCoroutine(this, jid, contacts));
    }

    @Override
    public void updateSubject(String jid, String subject) {
        CoroutineManager.INSTANCE.launch(new UpdateSubjectCoroutine(this, jid, subject));
    }

    @Override
    public void updateDescription(String jid, String description) {
        // The old description is read before the coroutine is built, so the coroutine receives
        // both the previous and the new text.
        String descriptionText = getChat().getDescriptionText();
        CoroutineManager.INSTANCE.launch(new UpdateDescriptionCoroutine(this, jid, descriptionText, description));
    }

    /**
     * Applies matching broadcasts to the shared Chat object, so later reads through getChat see
     * the new values.
     */
    private class ChatChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle data = intent.getExtras();
            // Broadcasts without an action or extras are ignored.
            if (action == null || data == null) {
                return;
            }

            String jid = data.getString("jid");
            // A missing "jid" extra gives null, which never equals the chat's JID, so such
            // broadcasts are dropped with the ones for other chats.
            if (!getChat().getJid().equals(jid)) {
                return;
            }

            switch (action) {
                case "de.belvezo.messenger.chat.name.update":
                    String chatName = data.getString("chatName");
                    getChat().setName(chatName);
                    break;
                case "de.belvezo.messenger.chat.descriptionText.update":
                    String chatDescriptionText = data.getString("chatDescriptionText");
                    getChat().setDescriptionText(chatDescriptionText);
                    break;
                case "de.belvezo.messenger.chat.publicly.update":
                    // getBoolean yields false when the key is absent, so a publicly update without
                    // that extra marks the chat as not public.
                    boolean publicly = data.getBoolean("publicly");
                    getChat().setPublicly(publicly);
                    break;
                case "de.belvezo.messenger.chat.readOnly.update":
                    boolean chatReadOnly = data.getBoolean("chatReadOnly");
                    getChat().setReadOnly(chatReadOnly);
                    break;
            }
        }
    }
}
