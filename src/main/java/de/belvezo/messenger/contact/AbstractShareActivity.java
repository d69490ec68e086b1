/*
 * Runs the flow for sharing content with contacts. Before the base onCreate builds the contacts
 * fragment, it puts the unblocked chats, and the contacts behind the one-to-one chats among them,
 * into the intent. When the user finishes, share builds one ShareMessage for each pair of chosen
 * contact and pending entry in shareMessages, copying each shared file into the cache first. It
 * then closes this screen and opens either that contact's chat or the tab layout.
 */
package de.belvezo.messenger.contact;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.contact.model.ShareMessage;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.ToastUtil;
import de.belvezo.messenger.util.UriUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

import timber.log.Timber;

public abstract class AbstractShareActivity extends AbstractContactsCheckActivity implements Serializable {

    private static final String TAG = AbstractShareActivity.class.getSimpleName();

    protected List<ShareMessage> shareMessages = new ArrayList<>();

    private final FileSystemService fileSystemService;

    private final ChatRepository chatRepository;

    private final ContactRepository contactRepository;

    /**
     * The services come from the ServiceManager singleton when the object is built, before
     * onCreate.
     */
    public AbstractShareActivity() {
        fileSystemService = ServiceManager.getInstance().getFileSystemService();
        chatRepository = ServiceManager.getInstance().getChatRepository();
        contactRepository = ServiceManager.getInstance().getContactRepository();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // copy contacts and chats from repositories into the intent
        final List<Chat> chats = chatRepository.getUnblockedChats();
        // collect maps chats that are not of type CHAT to null, and select then drops the nulls;
        // for example, CHAT a, a group g and CHAT b give [a, b].
        final List<String> chatContactsJids = (List<String>) CollectionUtils.select((List<String>) CollectionUtils.collect(chats,
                input -> input.getType() == Type.CHAT ? input.getJid() : null, new ArrayList<String>()),
                Objects::nonNull, new ArrayList<String>());

        final List<Contact> contacts = contactRepository.getAll(chatContactsJids);
        // Both lists go into the intent before super.onCreate, which is where the contacts
        // fragment is created.
        getIntent().putExtra("chats", new ArrayList<>(chats));
        getIntent().putExtra("contacts", new ArrayList<>(contacts));

        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish(ArrayList<CheckContact> contacts) {
        share(contacts);
    }

    /**
     * Gives contacts × shareMessages entries, so 2 contacts and 3 messages give 6; each file is
     * copied again for each contact, so every recipient gets its own cache file.
     */
    private void share(ArrayList<CheckContact> contacts) {
        ArrayList<ShareMessage> list = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            final CheckContact contact = contacts.get(i);

            for (final ShareMessage shareMessage : shareMessages) {
                Uri sourceUri = shareMessage.getUri();
                if (sourceUri != null) {
                    // Specify a readable target file for shared files
                    final String filename = toFileName(UriUtil.getFileName(this, sourceUri));
                    final File targetFile = fileSystemService.createCacheFile(filename);
                    try {
                        UriUtil.saveToFile(this, sourceUri, targetFile);
                    } catch (IOException e) {
                        Timber.tag(TAG).e("Failed to copy file: %s to cache directory.", targetFile.getAbsolutePath());
                        // The partial copy is dropped; the message's text, if any, is still shared.
                        targetFile.delete();
                        list.add(new ShareMessage(contact.getJid(), contact.getType(), shareMessage.getText(), null, null));
                        continue;
                    }
                    final Uri targetUri = Uri.fromFile(targetFile);

                    list.add(new ShareMessage(contact.getJid(), contact.getType(), shareMessage.getText(), targetUri.toString(), shareMessage.getMimeType()));
                } else {
                    list.add(new ShareMessage(contact.getJid(), contact.getType(), shareMessage.getText(), null, null));
                }
            }
        }

        // This is the no-argument Activity finish, not the abstract finish(contacts) that led
        // here.
        this.finish();
        // Exactly one contact opens that chat directly; zero or several open the tab layout at
        // index 1.
        if (contacts.size() == 1) {
            CheckContact contact = contacts.get(0);
            Chat chat = ChatManager.INSTANCE.createChat(contact, contact.getType(), false);
            ActivityManager.openChatActivity(this, chat, true, list);
        } else {
            ActivityManager.openTabLayoutActivity(this, 1, list);
        }

        ToastUtil.showLong(this, getSuccessText());
    }

    /**
     * Keeps only the part after the last '/' and turns "." or ".." into underscores, so "a/b/.."
     * becomes "__" and a null name stays null.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        String baseName = name.substring(name.lastIndexOf('/') + 1);
        if (baseName.equals(".") || baseName.equals("..")) {
            return baseName.replace('.', '_');
        }
        return baseName;
    }

    public abstract int getSuccessText();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen directly and does not reach the base handler, which would call
        // back() first.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty, so the base onBackPressed does only the default back handling.
     */
    @Override
    public void back() {
    }
}
