/*
 * Deletes the given messages of one chat and removes them from the on-screen list. When offline,
 * messages whose thumb or media is still only a download link are marked DELETE locally and
 * dropped from the list at once. Every remaining message goes to MessageManager.deleteMessages.
 * Each batch is published to onProgressUpdate, which removes it from the adapter and broadcasts
 * the chat's new last message, and the context menu is closed at the end.
 */
package de.belvezo.messenger.chat.task;

import android.content.Context;
import android.os.AsyncTask;

import de.belvezo.messenger.background.connection.ConnectionManager;
import de.belvezo.messenger.chat.adapter.MessageAdapter;
import de.belvezo.messenger.chat.menu.ContextMenuHandler;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.xmpp.manager.MessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class DeleteMessagesTask extends AsyncTask<Message, Message, Void> {

    private MessageRepository messageRepository = ServiceManager.getInstance().getMessageRepository();
    private boolean deleteMedia;
    private Context context;
    private ContextMenuHandler contextMenuHandler;
    private MessageAdapter messageAdapter;
    private String jid;

    /**
     * Task for deleting messages from a chat
     *
     * @param deleteMedia True if the media of the message should also be deleted.
     */
    public DeleteMessagesTask(boolean deleteMedia, Context context, ContextMenuHandler contextMenuHandler, MessageAdapter messageAdapter, String jid) {
        this.deleteMedia = deleteMedia;
        this.context = context;
        this.contextMenuHandler = contextMenuHandler;
        this.messageAdapter = messageAdapter;
        this.jid = jid;
    }

    @Override
    protected Void doInBackground(Message... messagesArray) {
        // Copied into a mutable list because removeAll below cannot shrink the fixed-size list
        // returned by Arrays.asList.
        List<Message> messages = new ArrayList<>(Arrays.asList(messagesArray));

        if (!ConnectionManager.getInstance().isConnected()) {
            //delete message from database
            final Collection<Message> downloadMessages = getDownloadMessages(messages);

            for (Message m : downloadMessages) {
                messageRepository.updateState(m.getId(), Message.State.DELETE);
            }

            // Example: offline with three messages, one of them media still held as a download
            // link. That one is marked DELETE and published first, and the other two are passed on
            // to MessageManager.
            messages.removeAll(downloadMessages);

            publishProgress(downloadMessages.toArray(new Message[downloadMessages.size()]));
        }

        //sending the delete message
        MessageManager.INSTANCE.deleteMessages(messages, deleteMedia);
        //message will then be removed from list

        publishProgress(messages.toArray(new Message[messages.size()]));
        return null;
    }

    @Override
    protected void onProgressUpdate(Message... messages) {
        for (Message m : messages) {
            messageAdapter.removeItem(m);
        }

        Message lastItem = null;
        // Position 0 is taken as the chat's last message; once the list is empty, null is
        // broadcast.
        if (!messageAdapter.isEmpty()) {
            lastItem = messageAdapter.getItem(0);
        }
        BroadcastManager.sendLastMessage(context, jid, lastItem);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        contextMenuHandler.close();
    }

    /**
     * Selects media messages where the thumb, the media or both are still a download link.
     */
    private Collection<Message> getDownloadMessages(List<Message> messages) {
        return CollectionUtils.select(messages, o -> o.hasMedia() &&
                (o.isThumbDownloadLink() || o.isMediaDownloadLink()));
    }
}
