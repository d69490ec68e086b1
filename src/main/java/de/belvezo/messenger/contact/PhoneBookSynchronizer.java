/*
 * Keeps the server's contact list and the local contact and chat stores in line with the device
 * phone book. syncAll reads the phone book on a worker thread and asks the user service which of
 * its numbers are registered. Each number is then handled in one of three ways: a registered
 * number already in groupContacts is updated if its name or lookup key changed, a registered
 * number not in groupContacts is added, and an unregistered number in groupContacts is deleted.
 * Each add, update or delete calls the contact service first, and only after a successful response
 * changes the repositories and sends broadcasts. At most one sync thread is tracked in syncThread;
 * starting a new sync cancels the previous one, and the running thread checks isCanceled between
 * steps.
 */
package de.belvezo.messenger.contact;

import android.content.Context;

import de.belvezo.messenger.api.ContactService;
import de.belvezo.messenger.api.UserService;
import de.belvezo.messenger.api.model.User;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.coroutine.MetadataCoroutine;
import de.belvezo.messenger.manager.ProfilePictureManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.PhoneUtil;
import de.belvezo.messenger.util.PhoneUtil.PhoneBookContact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Response;

import timber.log.Timber;

public class PhoneBookSynchronizer {

    private static final String TAG = PhoneBookSynchronizer.class.getSimpleName();

    /**
     * Created lazily by the first getInstance call and shared after that.
     */
    private static PhoneBookSynchronizer instance;

    /**
     * The thread of the current sync, or null after cancel. isCanceled compares the running thread
     * against this field, so replacing or clearing it stops an older sync at its next check.
     */
    private Thread syncThread;

    private final UserService userService;

    private final ContactService contactService;

    private final AccountRepository accountRepository;

    private final ContactRepository contactRepository;

    private final ChatRepository chatRepository;

    private PhoneBookSynchronizer() {
        userService = ServiceManager.getInstance().getUserService();
        contactService = ServiceManager.getInstance().getContactService();
        accountRepository = ServiceManager.getInstance().getAccountRepository();
        contactRepository = ServiceManager.getInstance().getContactRepository();
        chatRepository = ServiceManager.getInstance().getChatRepository();
    }

    public static PhoneBookSynchronizer getInstance() {
        if (instance == null) {
            instance = new PhoneBookSynchronizer();
        }

        return instance;
    }

    public boolean isSyncing() {
        Thread thread = syncThread;
        return thread != null && thread.isAlive();
    }

    /**
     * Interrupts the thread and also clears syncThread. Clearing the field matters because a
     * blocking network call may swallow the interrupt; the old thread still sees itself canceled,
     * since it no longer equals syncThread.
     */
    public void cancel() {
        if (syncThread != null && isSyncing()) {
            syncThread.interrupt();

            syncThread = null;
        }
    }

    /**
     * True when this thread was interrupted or is no longer the registered sync thread, for
     * example after a newer syncAll replaced it.
     */
    private boolean isCanceled() {
        Thread current = Thread.currentThread();
        return current.isInterrupted() || current != syncThread;
    }

    /**
     * groupContacts are the contacts already known locally. A phone book entry matches one when
     * the name JidUtil.createName derives from that contact's jid equals the entry's phone number.
     * keep chooses between returning at once (true) and blocking until the sync ends (false).
     */
    public void syncAll(Context context, List<Contact> groupContacts, SyncCallback syncCallback, boolean keep) {
        executeSyncing(() -> {
            if (isCanceled()) {
                return;
            }

            List<String> phoneAccounts = Collections.singletonList(accountRepository.getPhoneNumber());

            List<PhoneBookContact> phoneBookContacts = PhoneUtil.getMobileContacts(context, phoneAccounts);
            if (isCanceled()) {
                return;
            }

            // Numbers are kept in phone book order, and any duplicates are passed to findUsers as
            // they are.
            List<String> phoneNumbers = new ArrayList<>(CollectionUtils.collect(phoneBookContacts, PhoneBookContact::getPhoneNumber));

            try {
                Response<List<User>> response = userService.findUsers(phoneNumbers).execute();
                if (!response.isSuccessful()) {
                    Timber.tag(TAG).e("Response is not successful to find users.");

                    return;
                }

                // Registration is decided by comparing each user's user name with the phone book
                // number, so a registered user counts only if its user name equals the number
                // exactly.
                Collection<String> registeredContacts = CollectionUtils.collect(response.body(), User::getUserName);
                if (registeredContacts == null) {
                    Timber.tag(TAG).e("The registered contacts are null.");

                    return;
                }

                AtomicInteger addedCount = new AtomicInteger();
                AtomicInteger updateCount = new AtomicInteger();
                int deleteCount = 0;

                for (PhoneBookContact phoneBookContact : phoneBookContacts) {
                    String phoneNumber = phoneBookContact.getPhoneNumber();
                    if (isCanceled()) {
                        return;
                    }

                    Contact contact = CollectionUtils.find(groupContacts, groupContact -> {
                        String contactName = JidUtil.createName(groupContact.getJid());

                        return contactName.equals(phoneNumber);
                    });
                    // Registered numbers are added or updated only while the network is connected;
                    // offline, they are skipped without being counted.
                    if (registeredContacts.contains(phoneNumber)) {
                        try {
                            if (NetworkManager.INSTANCE.isConnected()) {
                                if (isCanceled()) {
                                    return;
                                }

                                if (contact != null) {
                                    String phoneBookName = phoneBookContact.getName();
                                    String phoneBookLookupKey = phoneBookContact.getLookupKey();
                                    String contactName = contact.getName();
                                    String contactLookupKey = contact.getLookupKey();
                                    // A change in either the display name or the lookup key
                                    // triggers an update. An exception here, such as a null phone
                                    // book name, is caught by the per-contact catch below, so the
                                    // loop moves on to the next entry.
                                    if (!phoneBookName.equals(contactName) || !phoneBookLookupKey.equals(contactLookupKey)) {
                                        if (isCanceled()) {
                                            return;
                                        }

                                        if (updateContact(context, phoneBookContact)) {
                                            updateCount.getAndIncrement();
                                        }
                                    }
                                } else {
                                    if (addContact(context, phoneBookContact)) {
                                        addedCount.getAndIncrement();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Timber.tag(TAG).e(e, "Failed to check if contact registered, phone number: %s.", phoneNumber);
                        }
                    } else {
                        if (isCanceled()) {
                            return;
                        }

                        // The conditions short-circuit in order, so deleteContact runs only when
                        // the network is connected and the number was in groupContacts.
                        if (NetworkManager.INSTANCE.isConnected() && contact != null && deleteContact(context, phoneBookContact)) {
                            deleteCount++;
                        }
                    }
                }

                // The callback is skipped for a canceled sync, and each setter is called only for
                // a positive count. A sync that changed nothing therefore calls no callback
                // method, and the callback runs on the sync thread.
                if (!isCanceled() && syncCallback != null) {
                    if (addedCount.get() > 0) {
                        syncCallback.setAddedContacts(addedCount.get());
                    }

                    if (updateCount.get() > 0) {
                        syncCallback.setUpdatedContacts(updateCount.get());
                    }

                    if (deleteCount > 0) {
                        syncCallback.setDeletedContacts(deleteCount);
                    }
                }
            } catch (Exception e) {
                // Reached when findUsers throws, or on any other exception outside the per-contact
                // catch. The exception itself is not logged, only the number list.
                Timber.tag(TAG).e("Failed to find users by user names: %s.", phoneNumbers);
            }
        }, keep);
    }

    /**
     * Cancels any running sync before starting the new thread, so at most one sync is tracked at a
     * time.
     */
    private void executeSyncing(Runnable runnable, boolean keep) {
        if (isSyncing()) {
            cancel();
        }

        syncThread = new Thread(runnable);
        syncThread.start();

        // When keep is false the caller blocks until the sync finishes. If the caller is
        // interrupted while waiting, it logs and returns, while the sync thread keeps running.
        if (!keep) {
            try {
                syncThread.join();
            } catch (InterruptedException e) {
                Timber.tag(TAG).e("The waiting sync thread was interrupted.");
            }
        }
    }

    /**
     * Synchronized on the instance, so add, update and delete from the sync thread and from other
     * callers never overlap. Returns false if the jid is already stored, if the server response is
     * unsuccessful, or if an exception occurs. The contact is saved locally only after the server
     * accepts it; it is then read back and passed to the private overload.
     */
    public boolean addContact(Context context, PhoneBookContact phoneBookContact) {
        synchronized (this) {
            String phoneNumber = phoneBookContact.getPhoneNumber();
            String name = phoneBookContact.getName();

            try {
                String jid = JidUtil.createJid(phoneNumber);
                if (contactRepository.exist(jid)) {
                    return false;
                }

                Timber.tag(TAG).i("Add phone number, %s.", phoneNumber);

                de.belvezo.messenger.api.model.Contact contact = new de.belvezo.messenger.api.model.Contact(phoneNumber, name);

                String userName = accountRepository.getPhoneNumber();
                Response<?> response = contactService.addOrUpdateContacts(userName, List.of(contact)).execute();
                if (response.isSuccessful()) {
                    contactRepository.save(jid, name, phoneBookContact.getLookupKey());
                    addContact(context, contactRepository.get(jid));

                    return true;
                }
            } catch (Exception e) {
                Timber.tag(TAG).e("Failed to add contact, phone number %s, name %s.", phoneNumber, name);
            }

            return false;
        }
    }

    /**
     * Runs the follow-up for a newly stored contact: it broadcasts the addition, launches a
     * metadata load for this single jid, and renames an existing chat to the contact's name.
     */
    private void addContact(Context context, Contact contact) {
        String contactJid = contact.getJid();

        // Send add contact broadcast
        BroadcastManager.sendAddContact(context, contact);

        // Load metadata for the new user
        MetadataCoroutine metadataCoroutine = new MetadataCoroutine(context, List.of(contactJid));
        CoroutineManager.INSTANCE.launch(metadataCoroutine);

        // If a chat with this user exists, update its name
        if (chatRepository.exist(contactJid)) {
            String updatedName = contact.getName();

            chatRepository.setName(contactJid, updatedName);
            BroadcastManager.sendUpdateChatName(context, contactJid, updatedName);
        }
    }

    /**
     * Returns false when the jid is not stored yet, so only known contacts are updated. The new
     * name is sent through the same addOrUpdateContacts call used for adding, and the local name
     * and lookup key change only after a successful response.
     */
    public boolean updateContact(Context context, PhoneBookContact phoneBookContact) {
        synchronized (this) {
            String phoneNumber = phoneBookContact.getPhoneNumber();
            String name = phoneBookContact.getName();
            String jid = JidUtil.createJid(phoneNumber);
            String lookupKey = phoneBookContact.getLookupKey();

            try {
                if (!contactRepository.exist(jid)) {
                    return false;
                }

                Timber.tag(TAG).i("Updated contact name to %s, phone number %s.", name, phoneNumber);

                de.belvezo.messenger.api.model.Contact contact = new de.belvezo.messenger.api.model.Contact(phoneNumber, name);

                String userName = accountRepository.getPhoneNumber();
                Response<?> response = contactService.addOrUpdateContacts(userName, List.of(contact)).execute();
                if (response.isSuccessful()) {
                    contactRepository.setName(jid, name);
                    contactRepository.setLookupKey(jid, lookupKey);

                    // Send update contact name broadcast
                    BroadcastManager.sendUpdateContactName(context, jid, name);

                    if (chatRepository.exist(jid)) {
                        chatRepository.setName(jid, name);

                        // Send update chat name broadcast
                        BroadcastManager.sendUpdateChatName(context, jid, name);
                    }

                    return true;
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "Failed to update contact name, phone number %s", phoneNumber);
            }

            return false;
        }
    }

    /**
     * Converts the jid back to a phone number with JidUtil.createName, then removes the contact on
     * the server before removing it locally.
     */
    public boolean deleteContact(Context context, String jid) {
        synchronized (this) {
            String phoneNumber = JidUtil.createName(jid);

            try {
                if (!contactRepository.exist(jid)) {
                    return false;
                }

                Timber.tag(TAG).i("Deleted phone number, %s.", phoneNumber);

                de.belvezo.messenger.api.model.Contact contact = new de.belvezo.messenger.api.model.Contact(phoneNumber);

                String userName = accountRepository.getPhoneNumber();
                Response<?> response = contactService.deleteContacts(userName, List.of(contact)).execute();
                if (response.isSuccessful()) {
                    contactRepository.delete(jid);

                    // Send delete contact broadcast
                    BroadcastManager.sendDeleteContact(context, jid);

                    // If a chat still exists, it falls back to the bare phone number as its name
                    // and keeps its profile picture. Without a chat, the locally stored picture is
                    // deleted.
                    if (chatRepository.exist(jid)) {
                        chatRepository.setName(jid, phoneNumber);

                        // Send update chat name broadcast
                        BroadcastManager.sendUpdateChatName(context, jid, phoneNumber);
                    } else {
                        ProfilePictureManager.INSTANCE.deleteLocal(context, jid);
                    }

                    return true;
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "Failed to delete contact by phone number %s", phoneNumber);
            }

            return false;
        }
    }

    /**
     * Not synchronized itself; it derives the jid from the phone number and relies on the public
     * overload's lock.
     */
    private boolean deleteContact(Context context, PhoneBookContact phoneBookContact) {
        String phoneNumber = phoneBookContact.getPhoneNumber();
        String jid = JidUtil.createJid(phoneNumber);

        return deleteContact(context, jid);
    }

    /**
     * Receives the counts of a finished sync; each method is called only for a count above zero.
     */
    public interface SyncCallback {

        void setAddedContacts(int count);

        void setUpdatedContacts(int count);

        void setDeletedContacts(int count);

    }

}
