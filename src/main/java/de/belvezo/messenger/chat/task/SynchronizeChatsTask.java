/*
 * Fills the chat list fragment's adapter from ChatRepository, but only while the adapter is still
 * empty, with the toolbar subtitle showing a sync message. Each chat is published separately as a
 * chat and ChangeType pair and added on the UI thread in onProgressUpdate. Afterwards the subtitle
 * switches to the chat count.
 */
package de.belvezo.messenger.chat.task;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.ChatListFragment;
import de.belvezo.messenger.chat.adapter.ChatAdapter;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.task.AbstractToolbarTask;
import de.belvezo.messenger.util.ChangeType;

import java.util.List;

public class SynchronizeChatsTask extends AbstractToolbarTask<ChatListFragment, Void, Object[], Void> {

    private ChatRepository chatRepository = ServiceManager.getInstance().getChatRepository();

    /**
     * AsyncTask for synchronizing the chat list
     */
    public SynchronizeChatsTask(ChatListFragment fragment) {
        super(fragment);
    }

    @Override
    protected void onPreExecute() {
        super.setToolbarSubTitle(R.string.sync_chats);
    }

    @Override
    protected Void doInBackground(Void... params) {
        ChatAdapter chatAdapter = getFragment().getChatAdapter();
        List<Chat> chatList = chatRepository.getAll();

        // A non-empty adapter is left untouched, so repeated runs do not add duplicate chats.
        if (chatAdapter.isEmpty()) {

            //load chat list
            for (Chat c : chatList) {
                publishProgress(new Object[]{c, ChangeType.ADD});
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        getFragment().setNumberOfChatsSubtitle();
    }

    @Override
    protected void onProgressUpdate(Object[]... values) {
        Object[] value = values[0];
        Chat chat = (Chat) value[0];
        ChangeType changeType = (ChangeType) value[1];

        ChatAdapter chatAdapter = getFragment().getChatAdapter();

        // Only ADD is handled; any other change type is ignored.
        switch (changeType) {
            case ADD:
                chatAdapter.addItem(chat);
                break;
        }
    }
}
