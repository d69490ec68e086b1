/*
 * Shows the user's contacts in a list, keeps that list current, and offers per-contact actions
 * plus phone-book invites and QR-code adding. onAttach registers the activity-result launchers
 * first. onCreateView then passes two of them to the call and delete commands and wires the menu,
 * context menu, broadcast receivers and foreground listener, and onDestroyView undoes that wiring.
 * Sync runs in a SynchronizeContactsCoroutine, with at most one started at a time. It is triggered
 * on view creation, on return to the foreground, after a backup restore and after read-contacts
 * permission is granted. ContactChangeReceiver patches the adapter in place and keeps
 * ContactComparator order. A scanned vCard travels openQRCodeActivity → startForVCardResult →
 * handleVCardResult → permission → AddMobileContactCoroutine.
 */
package de.belvezo.messenger.contact;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.MenuHost;
import androidx.lifecycle.Lifecycle;

import de.belvezo.messenger.R;
import de.belvezo.messenger.command.AddPhoneBookCommand;
import de.belvezo.messenger.command.CallCommand;
import de.belvezo.messenger.command.DeleteContactCommand;
import de.belvezo.messenger.command.InfoCommand;
import de.belvezo.messenger.command.SendMessageCommand;
import de.belvezo.messenger.contact.coroutiine.AddMobileContactCoroutine;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.ProfilePictureManager;
import de.belvezo.messenger.menu.ContactsMenuProvider;
import de.belvezo.messenger.qrvcard.vcard.VCard;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.comparator.ContactComparator;
import de.belvezo.messenger.service.domain.Account;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.DialogUtil;
import de.belvezo.messenger.util.Foreground;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.PermissionUtil;
import de.belvezo.messenger.util.PhoneUtil;
import de.belvezo.messenger.util.ToastUtil;
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class ContactsFragment extends AbstractContactsFragment {

    /**
     * Repositories are fetched once, at construction, from the ServiceManager singleton, and the
     * menu provider is bound to this fragment.
     */
    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();
    private final ContactRepository contactRepository = ServiceManager.getInstance().getContactRepository();
    private final ContactsMenuProvider contactsMenuProvider = new ContactsMenuProvider(this);

    /**
     * Filled lazily by getAccount; while the repository has no account it stays null, so each call
     * asks again.
     */
    private Account account;
    /**
     * The most recently launched sync, kept so synchronizeContacts can see whether it is still
     * running and so it can be cancelled.
     */
    private SynchronizeContactsCoroutine synchronizeContactsCoroutine;
    /**
     * The four commands are created in onCreateView and nulled in onDestroyView;
     * onCreateContextMenu loads the long-pressed contact into them before any of them executes.
     */
    private SendMessageCommand sendMessageCommand;
    private CallCommand callCommand;
    private InfoCommand infoCommand;
    private DeleteContactCommand deleteContactCommand;

    private MenuHost menuHost;
    private ContactChangeReceiver contactChangeReceiver;
    private RestoreCompletedReceiver restoreCompletedReceiver;
    private View rootLayout;
    private LinearLayout noContactsLayout;
    private Button inviteButton;

    /**
     * All launchers are assigned in onAttach, which runs before onCreateView needs two of them for
     * the commands.
     */
    private ActivityResultLauncher<Intent> startForVCardResult;
    private ActivityResultLauncher<String[]> startForReadContactsPermissionResult;
    private ActivityResultLauncher<String[]> startForCallPermissionResult;
    private ActivityResultLauncher<String[]> startForDeleteContactPermissionResult;
    private ActivityResultLauncher<String[]> startForInvitePermissionResult;
    private ActivityResultLauncher<String[]> startForQrCodePermissionResult;
    private ActivityResultLauncher<String[]> startForAddVCardPermissionResult;
    /**
     * The scanned vCard waiting on the add-vCard permission callback; each new scan overwrites it.
     */
    private VCard pendingVCard;

    public static ContactsFragment create() {
        return new ContactsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class inflates no view, none of the wiring below happens.
        if (view == null) {
            return null;
        }
        this.menuHost = requireActivity();
        // The provider is tied to the view lifecycle and only active from RESUMED on, so the
        // options menu follows the visible view.
        menuHost.addMenuProvider(this.contactsMenuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        // Needed so a long press on a list row reaches onCreateContextMenu.
        super.registerForContextMenu(super.getContactList());
        this.rootLayout = view.findViewById(R.id.contacts_layout);
        this.noContactsLayout = view.findViewById(R.id.noContactsLayout);
        this.inviteButton = view.findViewById(R.id.inviteButton);
        this.inviteButton.setVisibility(View.VISIBLE);
        this.inviteButton.setOnClickListener(new InviteContactsListener());
        // These actions are all handled by ContactChangeReceiver; the restore-completed action
        // gets its own receiver below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("de.belvezo.messenger.contact.add");
        intentFilter.addAction("de.belvezo.messenger.contact.delete");
        intentFilter.addAction("de.belvezo.messenger.contact.buddy.nickname");
        intentFilter.addAction("de.belvezo.messenger.contacts.state");
        intentFilter.addAction("de.belvezo.messenger.chat.profilepicture");
        intentFilter.addAction("de.belvezo.messenger.chat.block");
        this.contactChangeReceiver = new ContactChangeReceiver();
        BroadcastManager.registerReceiver(this.getContext(), this.contactChangeReceiver, intentFilter);
        this.restoreCompletedReceiver = new RestoreCompletedReceiver();
        BroadcastManager.registerReceiver(this.getContext(), this.restoreCompletedReceiver, new IntentFilter("de.belvezo.messenger.backup.restore.completed"));
        sendMessageCommand = new SendMessageCommand(getActivity());
        // startForCallPermissionResult already exists here because onAttach ran first; its grant
        // callback re-executes this same command.
        callCommand = new CallCommand(requireActivity(), startForCallPermissionResult);
        infoCommand = new InfoCommand(requireContext());
        deleteContactCommand = new DeleteContactCommand(requireContext(), startForDeleteContactPermissionResult);
        // Each time the app comes to the foreground a full sync with spinner is started.
        Foreground.get(requireActivity().getApplication()).addListener(foregroundListener);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first sync starts only once the view exists, so results have a list to land in.
        this.synchronizeContacts(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts the adapter on every resume so the subtitle matches changes made while paused.
        this.setNumberOfContactsSubTitle();
    }

    @Override
    public void onDestroyView() {
        // Mirrors onCreateView: menu provider, click listener, context menu, both receivers and
        // the foreground listener are removed, and any sync still running is cancelled.
        super.onDestroyView();
        this.menuHost.removeMenuProvider(this.contactsMenuProvider);
        this.inviteButton.setOnClickListener(null);
        super.unregisterForContextMenu(super.getContactList());
        BroadcastManager.unregisterReceiver(super.requireContext(), this.contactChangeReceiver);
        BroadcastManager.unregisterReceiver(super.requireContext(), this.restoreCompletedReceiver);
        this.sendMessageCommand = null;
        this.callCommand = null;
        this.infoCommand = null;
        this.deleteContactCommand = null;
        Foreground.get(requireActivity().getApplication()).removeListener(foregroundListener);
        if (this.synchronizeContactsCoroutine != null) {
            this.synchronizeContactsCoroutine.cancelAll();
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.contacts;
    }

    /**
     * Lazily loads and caches the account; returns null when none is stored.
     */
    public Account getAccount() {
        if (this.account == null) {
            this.account = this.accountRepository.getAccount();
        }
        return this.account;
    }

    /**
     * A null result means no account yet; the user is offered a dialog that opens the welcome
     * activity, and callers simply stop.
     */
    @Nullable
    private Account requireAccount() {
        Account account = this.getAccount();
        if (account == null) {
            this.showConfirmDialog(R.string.verification_required, R.string.verify, () -> ActivityManager.openWelcomeActivity(requireContext()));
            return null;
        }
        return account;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Launchers must be registered before the fragment is created, so they are set up here.
        // Each permission launcher continues its deferred action only when
        // PermissionUtil.handlePermissionResult reports success.
        super.onAttach(context);
        this.startForVCardResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (Activity.RESULT_OK == result.getResultCode()) {
                Intent data = result.getData();
                if (data != null) {
                    // A RESULT_OK with data but no extras throws here instead of being ignored.
                    this.handleVCardResult(Objects.requireNonNull(data.getExtras()));
                }
            }
        });
        this.startForReadContactsPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            if (PermissionUtil.handlePermissionResult(requireContext(), this.rootLayout, map, 0)) {
                this.synchronizeContacts(true);
            }
        });
        this.startForCallPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            if (PermissionUtil.handlePermissionResult(requireContext(), this.rootLayout, map, 0)) {
                this.callCommand.execute();
            }
        });
        this.startForDeleteContactPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            if (PermissionUtil.handlePermissionResult(requireContext(), this.rootLayout, map, 0)) {
                this.deleteContactCommand.execute();
            }
        });
        this.startForInvitePermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            if (PermissionUtil.handlePermissionResult(requireContext(), this.rootLayout, map, 0)) {
                this.openInviteContactsActivity();
            }
        });
        this.startForQrCodePermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            if (PermissionUtil.handlePermissionResult(requireContext(), this.rootLayout, map, 0)) {
                this.openQRCodeActivity();
            }
        });
        this.startForAddVCardPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            if (PermissionUtil.handlePermissionResult(requireContext(), this.rootLayout, map, 0)) {
                this.addMobileContactByVCard(this.pendingVCard);
            }
        });
        // Hands the QR permission launcher to the menu provider so its QR menu item can use the
        // same grant flow.
        this.contactsMenuProvider.startForQrCodePermissionResult = this.startForQrCodePermissionResult;
    }

    /**
     * Reads the serializable "vcard" extra and chooses one of three outcomes. If the vCard's
     * number equals the account number, a toast is shown and nothing is added. If a stored contact
     * has the JID derived from that number, a toast is shown and its chat opens. Otherwise the
     * contact is added once permission is granted.
     */
    private void handleVCardResult(Bundle extras) {
        VCard vCard = (VCard) extras.getSerializable("vcard");
        if (vCard != null) {
            final String phoneNumber = vCard.getPhoneNumber();
            // The JID comes from JidUtil.createJid, the same way invite contacts get theirs, so
            // the exist lookup below matches stored contacts.
            final String jid = JidUtil.createJid(phoneNumber);
            Account account = this.getAccount();
            if (account != null && account.phoneNumber.equals(phoneNumber)) {
                ToastUtil.showLong(this.getContext(), R.string.own_phone_number);
                return;
            }
            if (this.contactRepository.exist(jid)) {
                ToastUtil.showLong(this.getContext(), R.string.contact_exist);
                Contact contact = this.contactRepository.get(jid);
                Chat chat = ChatManager.INSTANCE.createChat(contact, false);
                ActivityManager.openChatActivity(this.getContext(), chat, false);
                return;
            }
            // Without the permissions, the grant callback adds this vCard.
            this.pendingVCard = vCard;
            // When checkPermission reports both permissions already granted, the contact is added
            // immediately; otherwise adding waits for the launcher callback.
            if (PermissionUtil.checkPermission(this.getContext(), startForAddVCardPermissionResult, Manifest.permission.CAMERA, Manifest.permission.WRITE_CONTACTS)) {
                this.addMobileContactByVCard(vCard);
            }
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        requireActivity().getMenuInflater().inflate(R.menu.menu_contacts_context, menu);
        // The cast relies on the list being a ContextMenuRecyclerView, which supplies the pressed
        // row's adapter position.
        ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo) menuInfo;
        Contact contact = super.getContactAdapter().getItem(info.position);
        // Every command gets this contact before its menu item is shown or hidden, so each
        // isEnabled check and later execute refer to the pressed contact.
        this.sendMessageCommand.setValue(contact, false);
        this.callCommand.setValue(new AddPhoneBookCommand.PhoneBookItem(false, false, contact.getJid(), contact.getName()));
        this.deleteContactCommand.setValue(contact);
        // Info works on a Chat of Type.CHAT built from the contact's JID, name and profile
        // picture, not on the Contact itself.
        this.infoCommand.setValue(new Chat(contact.getJid(), contact.getName(), contact.getProfilePicture(), Type.CHAT));
        menu.findItem(R.id.contact_write_message).setVisible(sendMessageCommand.isEnabled());
        menu.findItem(R.id.contact_call).setVisible(callCommand.isEnabled());
        menu.findItem(R.id.contact_info).setVisible(infoCommand.isEnabled());
        menu.findItem(R.id.delete).setVisible(deleteContactCommand.isEnabled());
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Runs the command loaded in onCreateContextMenu; unknown item ids return false so other
        // handlers may take them.
        int itemId = item.getItemId();

        if (itemId == R.id.contact_write_message) {
            this.sendMessageCommand.execute();
            return true;
        } else if (itemId == R.id.contact_call) {
            this.callCommand.execute();
            return true;
        } else if (itemId == R.id.contact_info) {
            this.infoCommand.execute();
            return true;
        } else if (itemId == R.id.delete) {
            this.deleteContactCommand.execute();
            return true;
        }
        return false;
    }

    /**
     * Requires an account and a profile name. Without a name, a dialog offers to open the
     * tab-layout activity at tab index 3. Otherwise the QR activity receives own name, phone
     * number, organisation, website and the profile thumbnail, which is null when no picture
     * exists, and its result returns through startForVCardResult.
     */
    public void openQRCodeActivity() {
        Account account = this.requireAccount();
        if (account == null) {
            return;
        }
        String name = account.name;
        if (name == null) {
            this.showConfirmDialog(R.string.profile_name_required, R.string.open_profile, () -> ActivityManager.openTabLayoutActivity(requireActivity(), 3));
        } else {
            ProfilePicture profilePicture = ProfilePictureManager.INSTANCE.get();
            ConfigService configService = ServiceManager.getInstance().getConfigService();
            ActivityManager.openQRCodeActivity(this.getContext(), this.startForVCardResult, name,
                    account.phoneNumber, configService.getOrganisation(), configService.getWebsite(), profilePicture != null ? profilePicture.getThumb() : null);
        }
    }

    /**
     * The action runs only for the positive button and may be null; cancel or dismiss does
     * nothing.
     */
    private void showConfirmDialog(@StringRes int message, @StringRes int positiveLabel, Runnable action) {
        DialogUtil.openConfirmDialog(this.requireContext(), message, positiveLabel, R.string.cancel, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE && action != null) {
                action.run();
            }
        });
    }

    /**
     * If the stored coroutine is still running per CoroutineManager, only a "sync running" toast
     * appears, via runOnUiThread so the call works off the main thread. Otherwise a new coroutine
     * replaces the stored one, and it gets the read-contacts launcher whose grant callback calls
     * this method again.
     */
    public void synchronizeContacts(boolean showSpinner) {
        if (this.synchronizeContactsCoroutine != null && CoroutineManager.INSTANCE.isRunning(this.synchronizeContactsCoroutine.getId())) {
            this.requireActivity().runOnUiThread(() -> ToastUtil.showShort(this.getContext(), R.string.sync_running));
        } else {
            this.synchronizeContactsCoroutine = new SynchronizeContactsCoroutine(this, showSpinner, this.startForReadContactsPermissionResult);
            CoroutineManager.INSTANCE.launch(this.synchronizeContactsCoroutine);
        }
    }

    /**
     * Exactly one of the empty-state layout and the list is visible: the empty layout when the
     * adapter has no items, the list otherwise.
     */
    public void showOrHideNoContactsLayout() {
        boolean isEmpty = super.getContactAdapter().isEmpty();
        this.noContactsLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        super.getContactList().setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSelectContact(Contact contact) {
        // A plain tap opens the contact's chat through ChatManager.createChat with the false flag,
        // as handleVCardResult does for existing contacts.
        Chat chat = ChatManager.INSTANCE.createChat(contact, false);
        ActivityManager.openChatActivity(this.getContext(), chat, false);
    }

    @Override
    public ContactLayoutType getContactLayoutType() {
        return ContactLayoutType.STATE;
    }

    /**
     * Reads the count from the adapter and posts the subtitle to the UI thread.
     */
    private void setNumberOfContactsSubTitle() {
        int items = super.getContactAdapter().getItemCount();
        String subTitle = this.createNumberOfSubTitle(R.string.number_of_contact, R.string.number_of_contacts, items);
        this.requireActivity().runOnUiThread(() -> super.setToolbarSubtitle(subTitle));
    }

    /**
     * Picks the singular resource only for exactly 1 and formats it with the number; e.g. 1 uses
     * singleTitle, while 0 or 5 use categoryTitle.
     */
    public String createNumberOfSubTitle(int singleTitle, int categoryTitle, int numbers) {
        return String.format(this.getString(numbers == 1 ? singleTitle : categoryTitle), numbers);
    }

    /**
     * Builds an ignore list of the account's own number plus every stored contact number, so only
     * phone-book entries not yet contacts are offered. For example, with A, B and C in the phone
     * book and B already a contact, A and C are passed on. Each remaining entry becomes a
     * transient Contact with lookup key, name and a JID from JidUtil.createJid. An empty result
     * shows a toast instead.
     */
    private void openInviteContactsActivity() {
        Account account = this.requireAccount();
        if (account == null) {
            return;
        }
        final String phoneNumber = account.phoneNumber;
        final List<String> ignorePhoneNumbers = new ArrayList<>();
        ignorePhoneNumbers.add(phoneNumber);
        ignorePhoneNumbers.addAll(this.contactRepository.getAllPhoneNumbers());

        List<PhoneUtil.PhoneBookContact> mobileContacts = PhoneUtil.getMobileContacts(this.requireContext(), ignorePhoneNumbers);
        ArrayList<Contact> persistentContacts = new ArrayList<>(CollectionUtils.collect(mobileContacts, mobileContact -> {
            Contact contact = new Contact();
            contact.setLookupKey(mobileContact.getLookupKey());
            contact.setName(mobileContact.getName());
            contact.setJid(JidUtil.createJid(mobileContact.getPhoneNumber()));
            return contact;
        }));
        if (persistentContacts.isEmpty()) {
            ToastUtil.showLong(this.getContext(), R.string.no_contacts_to_invite);
            return;
        }
        ActivityManager.openInviteContactsActivity(this.getContext(), persistentContacts);
    }

    private void addMobileContactByVCard(final VCard vCard) {
        if (vCard != null) {
            // A null vCard, e.g. a grant arriving with nothing pending, is ignored; otherwise the
            // add runs as a coroutine with the fragment's context.
            CoroutineManager.INSTANCE.launch(new AddMobileContactCoroutine(this.requireContext(), vCard));
        }
    }

    private class InviteContactsListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Opens the invite screen directly when READ_CONTACTS is already granted; otherwise
            // the invite launcher opens it after the grant.
            if (PermissionUtil.checkPermission(ContactsFragment.this.getContext(), ContactsFragment.this.startForInvitePermissionResult, Manifest.permission.READ_CONTACTS)) {
                ContactsFragment.this.openInviteContactsActivity();
            }
        }
    }

    /**
     * Broadcasts lacking extras or an action are ignored. The add and state actions are handled
     * directly; every other action needs its "jid" extra to match a contact currently in the list,
     * or nothing happens.
     */
    private class ContactChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            if (extras != null && action != null) {
                if (action.equals("de.belvezo.messenger.contact.add")) {
                    Contact contact = (Contact) extras.getSerializable("contact");
                    // The insert position is found by sorting a copy: with [Anna, Carl] and Bert
                    // added, the sorted copy is [Anna, Bert, Carl], so Bert goes to index 1.
                    List<Contact> contacts = new ArrayList<>(ContactsFragment.super.getContactAdapter().getItems());
                    contacts.add(contact);
                    contacts.sort(new ContactComparator());
                    ContactsFragment.super.getContactAdapter().addItem(contacts.indexOf(contact), contact);
                    ContactsFragment.this.setNumberOfContactsSubTitle();
                    ContactsFragment.this.showOrHideNoContactsLayout();
                } else if (action.equals("de.belvezo.messenger.contacts.state")) {
                    List<Contact> list = new ArrayList<>();
                    // The "states" extra maps JID to State; only JIDs present in the list get
                    // updated, and the changed contacts go to the adapter in one batch.
                    HashMap<String, State> states = (HashMap<String, State>) extras.getSerializable("states");
                    if (states != null) {
                        for (String jid : states.keySet()) {
                            Contact contact = ContactsFragment.this.findContactInList(jid);
                            if (contact != null) {
                                contact.setState(states.get(jid));
                                list.add(contact);
                            }
                        }
                        ContactsFragment.super.getContactAdapter().updateAllItems(list);
                    }
                } else {
                    String jid = extras.getString("jid");
                    Contact contact = ContactsFragment.this.findContactInList(jid);
                    if (contact != null) {
                        switch(action) {
                            case "de.belvezo.messenger.contact.delete":
                                ContactsFragment.super.getContactAdapter().removeItem(contact);
                                ContactsFragment.this.setNumberOfContactsSubTitle();
                                ContactsFragment.this.showOrHideNoContactsLayout();
                                break;
                            case "de.belvezo.messenger.contact.buddy.nickname":
                                // After renaming, a sorted copy gives the contact's new place;
                                // e.g. renaming Anna to Zoe in [Anna, Bert] yields index 1, and
                                // the item is updated and moved there.
                                contact.setName(extras.getString("nickname"));
                                List<Contact> contacts = new ArrayList<>(ContactsFragment.super.getContactAdapter().getItems());
                                contacts.sort(new ContactComparator());
                                int contactPos = contacts.indexOf(contact);
                                ContactsFragment.super.getContactAdapter().updateItem(contact);
                                ContactsFragment.super.getContactAdapter().moveItem(contactPos, contact);
                                break;
                            case "de.belvezo.messenger.chat.profilepicture":
                                ProfilePicture profilePicture = (ProfilePicture) extras.getSerializable("profilePicture");
                                contact.setProfilePicture(profilePicture);
                                ContactsFragment.super.getContactAdapter().updateItem(contact);
                                break;
                            case "de.belvezo.messenger.chat.block":
                                // Only a blocked=true broadcast removes the contact; unblocking
                                // adds nothing back here.
                                if (extras.getBoolean("blocked")) {
                                    ContactsFragment.super.getContactAdapter().removeItem(contact);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    private class RestoreCompletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a restore the list is cleared and the running sync cancelled before a new one
            // starts. Without the cancel, synchronizeContacts could still see the old coroutine as
            // running and only show a toast.
            if (Objects.equals(intent.getAction(), "de.belvezo.messenger.backup.restore.completed")) {
                ContactsFragment.super.getContactAdapter().removeAllItems();
                CoroutineManager.INSTANCE.cancel(ContactsFragment.this.synchronizeContactsCoroutine);
                ContactsFragment.this.synchronizeContacts(true);
            }
        }
    }

    /**
     * Created as a field initializer so the same instance can be added in onCreateView and removed
     * in onDestroyView; going to the background does nothing.
     */
    private final Foreground.Listener foregroundListener = new Foreground.Listener() {

        @Override
        public void onBecameForeground() {
            ContactsFragment.this.synchronizeContacts(true);
        }

        @Override
        public void onBecameBackground() {
        }
    };
}
