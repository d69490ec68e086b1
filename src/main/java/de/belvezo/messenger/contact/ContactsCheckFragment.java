/*
 * Lets the user pick contacts from a list built from the hosting activity's intent extras and,
 * when preselected JIDs are given, from the contact repository. Each checked entry is mirrored as
 * a removable chip in a horizontally scrolling group, and the toolbar subtitle and search hint
 * follow the selection. allContacts stays complete while the search listener refills the adapter
 * with a filtered copy, so the checked set is always read from allContacts and not from what is
 * visible. Contact state broadcasts update matching entries in place, and the adapter's check
 * callback enforces the optional maximum before a chip is added.
 */
package de.belvezo.messenger.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import de.belvezo.messenger.R;
import de.belvezo.messenger.common.ToolbarFragment;
import de.belvezo.messenger.contact.model.CategoryContact;
import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.media.util.BitmapUtil;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.ToastUtil;
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class ContactsCheckFragment extends ToolbarFragment {
    private final MetadataRepository metadataRepository;
    private final ContactRepository contactRepository;
    /**
     * Master list of every entry, including category headers; the adapter may show only a filtered
     * subset of it.
     */
    private List<Contact> allContacts;

    private HorizontalScrollView horizontalScrollView;
    private ChipGroup checkedContactsGroup;
    private ContextMenuRecyclerView checkedContactsListView;
    private EditText searchTextView;

    private StateReceiver stateReceiver;
    private SearchContactListener searchContactListener;

    /**
     * -1 means no limit; any other value is compared against the checked count in
     * CheckedContactsHandler and shown in the subtitle.
     */
    private int maxCheckedContacts;
    private ContactAdapter checkedContactsAdapter;

    /**
     * Both repositories come from the ServiceManager singleton, so the fragment needs no arguments
     * and create() just calls this constructor.
     */
    public ContactsCheckFragment() {
        metadataRepository = ServiceManager.getInstance().getMetadataRepository();
        contactRepository = ServiceManager.getInstance().getContactRepository();
    }

    public static ContactsCheckFragment create() {
        return new ContactsCheckFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so state updates keep arriving across
        // view recreation for the fragment's whole lifetime.
        stateReceiver = new StateReceiver();
        BroadcastManager.registerReceiver(getActivity(), stateReceiver, new IntentFilter("de.belvezo.messenger.contacts.state"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view may never have been created, in which case neither the field nor the listener
        // was set.
        if (searchTextView != null) {
            searchTextView.removeTextChangedListener(searchContactListener);
        }

        BroadcastManager.unregisterReceiver(requireContext(), stateReceiver);
    }

    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_contacts_check, viewGroup, false);
        super.initToolbar(view);

        checkedContactsListView = view.findViewById(R.id.checkedContactsListView);
        horizontalScrollView = view.findViewById(R.id.horizontalScrollView);
        searchTextView = view.findViewById(R.id.searchTextView);
        searchTextView.addTextChangedListener(searchContactListener = new SearchContactListener());
        checkedContactsGroup = view.findViewById(R.id.checkedContactsGroup);

        // All options are read from the hosting activity's intent, not from fragment arguments.
        Bundle extras = getActivity().getIntent().getExtras();

        maxCheckedContacts = extras != null && extras.containsKey("maxCheckedContacts")
                ? extras.getInt("maxCheckedContacts") : -1;

        ContactLayoutType layoutType = extras != null && extras.containsKey("layoutType")
                ? (ContactLayoutType) extras.getSerializable("layoutType") : ContactLayoutType.CHECK;

        // The handler's check() is how the adapter asks whether a toggle may go through.
        checkedContactsAdapter = new ContactAdapter(getContext(), new CheckedContactsHandler(), layoutType);
        checkedContactsListView.setAdapter(checkedContactsAdapter);

        allContacts = new ArrayList<>();

        if (extras != null) {
            boolean chatsExists = extras.containsKey("chats");

            if (chatsExists) {
                List<Chat> chats = (ArrayList<Chat>) extras.getSerializable("chats");

                for (Chat chat : chats) {
                    allContacts.add(new CheckContact(chat));
                }

                // From here on chatsExists means at least one chat was added, so the header goes
                // in only when both lists have entries; for example 2 chats and 3 contacts give
                // chat, chat, header, then the 3 contacts.
                chatsExists = !chats.isEmpty();
            }

            if (extras.containsKey("contacts")) {
                List<Contact> contacts = (ArrayList<Contact>) extras.getSerializable("contacts");

                if (chatsExists && !contacts.isEmpty()) {
                    allContacts.add(new CategoryContact(getResources().getString(R.string.further_contacts)));
                }

                for (Contact contact : contacts) {
                    allContacts.add(new CheckContact(contact));
                }
            }

            if (extras.containsKey("checkedContactsJID")) {
                List<String> checkedContactsJID = (ArrayList<String>) extras.getSerializable("checkedContactsJID");

                // Every contact from the repository that is not already listed is appended after
                // any chats or contacts passed in the extras.
                Collection<String> knownContactsJID = CollectionUtils.collect(allContacts, (Contact knownContact) -> knownContact.getJid());

                for (Contact contact : contactRepository.getAll()) {
                    if (!knownContactsJID.contains(contact.getJid())) {
                        allContacts.add(new CheckContact(contact));
                    }
                }

                // An empty or absent JID list leaves every entry unchecked and sets neither
                // subtitle nor chips.
                if (checkedContactsJID != null && !checkedContactsJID.isEmpty()) {
                    Transformer<Contact, String> contactTransformer = (Contact contact) -> contact.getJid();
                    // CollectionUtils.removeAll returns the requested JIDs that match no listed
                    // entry; each becomes a placeholder contact named from its JID, with the
                    // stored profile name looked up by JID.
                    Collection<String> unknownContactsJID = CollectionUtils.removeAll(
                            checkedContactsJID,
                            CollectionUtils.collect(allContacts, contactTransformer)
                    );

                    if (!unknownContactsJID.isEmpty()) {
                        for (String unknownContactJID : unknownContactsJID) {
                            allContacts.add(new CheckContact(new Contact(
                                    unknownContactJID,
                                    JidUtil.createName(unknownContactJID),
                                    null,
                                    metadataRepository.getProfileName(unknownContactJID),
                                    null
                            ), true, true));
                        }

                        // Sorting runs only when placeholders were appended, so they land in name
                        // order among the others; headers and chats are reordered by the same
                        // comparator.
                        Collections.sort(allContacts, new CheckContactComparator());
                    }

                    // Chips are added in list order, so the chip group follows the order of
                    // allContacts.
                    for (Contact contact : allContacts) {
                        if (contact instanceof CheckContact) {
                            CheckContact checkContact = (CheckContact) contact;
                            boolean isChecked = checkedContactsJID.contains(contact.getJid());
                            checkContact.setChecked(isChecked);

                            if (isChecked) {
                                addChip(checkContact);
                            }
                        }
                    }

                    setCheckedContactsSubTitle(checkedContactsJID.size());
                    updateHintText();
                }
            }
        }

        // The adapter is filled only after checked flags are set, so rows show the preselection
        // from the start.
        for (Contact contact : allContacts) {
            checkedContactsAdapter.addItem(contact);
        }

        // An empty adapter also makes validate() pass without a selection.
        if (checkedContactsAdapter.isEmpty()) {
            Toast.makeText(getContext(), R.string.no_contacts, Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Unknown contacts get gray italic text; the icon is the circular profile thumbnail when one
     * exists, otherwise the default user drawable, and no icon is set if the drawable cannot be
     * created.
     */
    private void addChip(CheckContact contact) {
        Chip chip = new Chip(getContext());

        chip.setText(contact.getChipName());

        if (contact.isUnknown()) {
            chip.setTextColor(getContext().getResources().getColor(R.color.gray));
            chip.setTypeface(null, Typeface.ITALIC);
        } else {
            chip.setTextColor(getContext().getResources().getColor(R.color.textColor));
            chip.setTypeface(null, Typeface.NORMAL);
        }

        ProfilePicture profilePicture = contact.getProfilePicture();

        if (profilePicture != null && profilePicture.hasThumb()) {
            BitmapDrawable bitmapDrawable = BitmapUtil.createCircleBitmapDrawable(requireContext(), profilePicture.getThumb());

            if (bitmapDrawable != null) {
                chip.setChipIcon(bitmapDrawable);
            }
        } else {
            BitmapDrawable bitmapDrawable = BitmapUtil.createCircleBitmapDrawable(getContext(), R.drawable.user);

            if (bitmapDrawable != null) {
                chip.setChipIcon(bitmapDrawable);
            }
        }

        chip.setCloseIconVisible(true);
        checkedContactsGroup.addView(chip);

        // Closing a chip unchecks the contact in allContacts and the adapter, then recounts the
        // subtitle from the remaining checked entries rather than from the chip count.
        chip.setOnCloseIconClickListener((View v) -> {
            contact.setChecked(false);
            checkedContactsAdapter.updateItem(contact);
            checkedContactsGroup.removeView(v);
            setCheckedContactsSubTitle(getCheckedContacts().size());
            updateHintText();
            searchTextView.clearFocus();
        });
    }

    /**
     * A single-space hint hides the search prompt while any chip sits in front of the field.
     */
    private void updateHintText() {
        int childCount = checkedContactsGroup.getChildCount();

        if (childCount > 0) {
            searchTextView.setHint(" ");
        } else {
            searchTextView.setHint(getResources().getString(R.string.search_hint));
        }
    }

    public void update(Contact contact) {
        checkedContactsAdapter.updateItem(contact);
    }

    /**
     * Clearing the search text first fires the search listener with an empty query, which matches
     * every chip name and so restores the full list.
     */
    private void updateChip(CheckContact contact) {
        searchTextView.setText(null);

        if (!contact.isChecked()) {
            for (int i = 0; i < checkedContactsGroup.getChildCount(); i++) {
                Chip chip = (Chip) checkedContactsGroup.getChildAt(i);

                // Chips are matched by text, so when two checked contacts share a chip name the
                // first matching chip is removed.
                if (chip.getText().equals(contact.getChipName())) {
                    checkedContactsGroup.removeView(chip);
                    searchTextView.clearFocus();
                    break;
                }
            }
        } else {
            addChip(contact);

            // The delay lets the group lay out the new chip before scrolling, so the chip just
            // added at the end becomes visible.
            horizontalScrollView.postDelayed(() -> {
                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }, 100);
        }

        updateHintText();
    }

    /**
     * Examples: 0 clears the subtitle; 2 with a limit of 5 formats from_to_contacts with 2 and 5;
     * 1 without a limit uses choose_contact and 2 uses choose_contacts.
     */
    private void setCheckedContactsSubTitle(int selected) {
        if (selected == 0) {
            setToolbarSubTitle(null);
        } else if (maxCheckedContacts != -1) {
            setToolbarSubTitle(String.format(
                    getString(R.string.from_to_contacts),
                    selected,
                    maxCheckedContacts
            ));
        } else {
            setToolbarSubTitle(String.format(
                    getString(selected == 1 ? R.string.choose_contact : R.string.choose_contacts),
                    selected
            ));
        }
    }

    /**
     * Reads allContacts rather than the adapter, so checked contacts hidden by the current search
     * still count.
     */
    public List<CheckContact> getCheckedContacts() {
        List<CheckContact> checkedContacts = new ArrayList<>();

        for (Iterator<Contact> iterator = allContacts.iterator(); iterator.hasNext(); ) {
            Contact iContact = iterator.next();

            if (iContact instanceof CheckContact) {
                CheckContact iCheckContact = (CheckContact) iContact;

                if (iCheckContact.isChecked()) {
                    checkedContacts.add(iCheckContact);
                }
            }
        }

        return checkedContacts;
    }

    public boolean validate() {
        // Fails only when there is something to choose and nothing is chosen; after filtering, the
        // no-contacts placeholder keeps the adapter non-empty.
        if (!checkedContactsAdapter.isEmpty() && getCheckedContacts().isEmpty()) {
            Toast.makeText(getContext(), R.string.select_one_contact, Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    @Override
    public int getToolbarTitle() {
        // The title extra holds a string resource id, falling back to select_contacts.
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null && extras.containsKey("title")) {
            return extras.getInt("title");
        }

        return R.string.select_contacts;
    }

    /**
     * Each JID in the states map updates the first CheckContact with that JID; JIDs not in the
     * list are ignored.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            if (intent.getAction().equals("de.belvezo.messenger.contacts.state")) {
                HashMap<String, State> contactStates = (HashMap<String, State>) extras.getSerializable("states");

                for (String jid : contactStates.keySet()) {
                    Contact contact = (Contact) CollectionUtils.find(allContacts, (iObj) -> iObj instanceof CheckContact && iObj.getJid().equals(jid));

                    if (contact != null) {
                        contact.setState(contactStates.get(jid));
                        checkedContactsAdapter.updateItem(contact);
                    }
                }
            }
        }
    }

    private class SearchContactListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Matching is a case-insensitive substring test on the chip name; only the last
            // category header met is tracked for removal.
            List<Contact> filteredContacts = new ArrayList<>();
            CategoryContact categoryContact = null;

            for (Contact contact : allContacts) {
                if (contact instanceof CheckContact) {
                    if (((CheckContact) contact).getChipName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredContacts.add(contact);
                    }
                } else if (contact instanceof CategoryContact) {
                    categoryContact = (CategoryContact) contact;
                    filteredContacts.add(categoryContact);
                }
            }

            checkedContactsAdapter.removeAllItems();

            // Category headers are always kept, so a header left as the last filtered entry has no
            // matches below it and is dropped.
            if (categoryContact != null && filteredContacts.indexOf(categoryContact) == filteredContacts.size() - 1) {
                filteredContacts.remove(categoryContact);
            }

            if (filteredContacts.isEmpty()) {
                // A header carrying the no_contacts text stands in for an empty result so the list
                // never goes blank.
                filteredContacts.add(new CategoryContact(getString(R.string.no_contacts)));
            }

            checkedContactsAdapter.addAllItems(filteredContacts);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The count comes from allContacts and is expected to already include the toggled contact; the
     * adapter is told the outcome through the return value.
     */
    private class CheckedContactsHandler implements ContactAdapter.CheckContactCallback {
        @Override
        public boolean check(Contact contact) {
            if (contact instanceof CheckContact) {
                int checked = getCheckedContacts().size();

                // With a limit of 3, a count of 4 shows the max toast, sets the subtitle back to 3
                // and returns false; a count of 3 passes, updates the subtitle and adds or removes
                // the chip.
                if (maxCheckedContacts != -1 && maxCheckedContacts < checked) {
                    ToastUtil.showLong(getContext(), String.format(
                            getString(maxCheckedContacts == 1 ? R.string.max_contact : R.string.max_contacts),
                            maxCheckedContacts
                    ));
                    setCheckedContactsSubTitle(checked - 1);

                    return false;
                } else {
                    setCheckedContactsSubTitle(checked);
                    updateChip((CheckContact) contact);

                    return true;
                }
            }

            // Headers and other non-check entries cannot be toggled.
            return false;
        }
    }

    /**
     * getName() is lower-cased for both contacts first, so each needs a non-null name even when
     * the chip name is used instead.
     */
    private class CheckContactComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact contact1, Contact contact2) {
            String name1 = contact1.getName().toLowerCase();
            String name2 = contact2.getName().toLowerCase();

            // CheckContacts compare by their lower-cased chip name, and other contacts by their
            // lower-cased name.
            if (contact1 instanceof CheckContact) {
                name1 = ((CheckContact) contact1).getChipName().toLowerCase();
            }

            if (contact2 instanceof CheckContact) {
                name2 = ((CheckContact) contact2).getChipName().toLowerCase();
            }

            return name1.compareTo(name2);
        }
    }
}
