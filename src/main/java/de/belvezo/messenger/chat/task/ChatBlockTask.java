/*
 * Reconciles one chat's block state with whether its peer's number is still registered on the
 * server. The JID is reduced to a phone number and checked through UserService, but only while a
 * connection exists. A blocked chat whose number is registered again is unblocked and, with
 * contacts permission, re-added from the phone book. An unblocked chat whose number is no longer
 * registered is blocked and its phone book contact deleted. Being offline, an unsuccessful
 * response or an IOException leave everything unchanged.
 */
package de.belvezo.messenger.chat.task;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import de.belvezo.messenger.api.UserService;
import de.belvezo.messenger.background.connection.ConnectionManager;
import de.belvezo.messenger.contact.PhoneBookSynchronizer;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.task.AbstractTask;
import de.belvezo.messenger.util.PermissionUtil;
import de.belvezo.messenger.util.PhoneUtil;
import de.belvezo.messenger.xmpp.manager.ChatManager;
import de.belvezo.messenger.xmpp.util.JidUtil;

import java.io.IOException;

import retrofit2.Response;

public class ChatBlockTask extends AbstractTask<Chat, Void, Void> {

    private static final String TAG = ChatBlockTask.class.getSimpleName();
    private UserService userService = ServiceManager.getInstance().getUserService();

    public ChatBlockTask(Context context) {
        super(context);
    }

    @Override
    protected Void doInBackground(Chat... chats) {
        // Only the first chat passed to execute is handled.
        Chat chat = chats[0];
        String jid = chat.getJid();
        String phoneNumber = JidUtil.createName(jid);

        // Without a connection the registration check is skipped and the task returns without
        // changes.
        if (ConnectionManager.getInstance().isConnected()) {
            try {
                Response<Boolean> response = userService.isRegistered(phoneNumber).execute();

                if (response.isSuccessful()) {
                    boolean registered = response.body();

                    // Only two cases change state: blocked and registered unblocks, not blocked
                    // and not registered blocks. A blocked unregistered chat or an unblocked
                    // registered chat is left as is.
                    if (chat.isBlocked()) {
                        if (isCancelled()) {
                            return null;
                        }
                        if (registered) {
                            Log.i(TAG, String.format("Unblock chat, jid: %s.", jid));
                            ChatManager.INSTANCE.block(getContext(), jid, false);
                            // Cancellation is checked again between the block change and the
                            // contact sync, so cancelling here leaves the chat unblocked but not
                            // re-added to the phone book.
                            if (isCancelled()) {
                                return null;
                            }
                            // Re-adding needs READ_CONTACTS and a mobile entry for the number in
                            // the phone book; otherwise only the unblock is done.
                            if (PermissionUtil.hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
                                PhoneUtil.PhoneBookContact phoneBookContact = PhoneUtil.getMobileContact(getContext(), phoneNumber);
                                if (phoneBookContact != null) {
                                    PhoneBookSynchronizer.getInstance().addContact(getContext(), phoneBookContact);
                                }
                            }
                        }
                    } else {
                        if (isCancelled()) {
                            return null;
                        }
                        if (!registered) {
                            Log.i(TAG, String.format("Block chat, jid: %s.", jid));
                            ChatManager.INSTANCE.block(getContext(), jid, true);
                            if (isCancelled()) {
                                return null;
                            }
                            PhoneBookSynchronizer.getInstance().deleteContact(getContext(), jid);
                        }
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, String.format("Failed to check if user registered jid: %s.", jid));
            }
        }

        return null;
    }
}
