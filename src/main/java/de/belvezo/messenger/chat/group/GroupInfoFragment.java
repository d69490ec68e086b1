/*
 * Shows a group chat's details and lets the user act on them: the subject, the description, the
 * public and read-only chips, the participant list, and the leave, delete and join buttons. The
 * host activity must implement GroupChangeListener and ProfilePictureChangeListener. onAttach
 * checks this and registers the activity-result launchers before onCreateView builds the command
 * objects that receive them. The chat is read from the "chat" argument on every access. Two
 * broadcast receivers keep the participant rows, chips and texts in step with outside changes.
 * Edits made here leave through GroupChangeListener as subject, description, invite and ban calls.
 */
package de.belvezo.messenger.chat.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.command.AddPhoneBookCommand;
import de.belvezo.messenger.command.CallCommand;
import de.belvezo.messenger.command.DeleteChatCommand;
import de.belvezo.messenger.command.InfoCommand;
import de.belvezo.messenger.command.JoinGroupCommand;
import de.belvezo.messenger.command.LeaveGroup;
import de.belvezo.messenger.command.LeaveGroupCommand;
import de.belvezo.messenger.command.RemoveParticipantCommand;
import de.belvezo.messenger.command.SendMessageCommand;
import de.belvezo.messenger.contact.ContactAdapter;
import de.belvezo.messenger.contact.ContactLayoutType;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.profile.ProfilePictureChangeListener;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.comparator.ParticipantComparator;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.StateMode;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.PermissionUtil;
import de.belvezo.messenger.util.PhoneUtil;
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.StringUtils;

public class GroupInfoFragment extends Fragment {
    /**
     * One shared comparator, used to re-sort the participant rows after a broadcast has added or
     * removed members.
     */
    private static final ParticipantComparator PARTICIPANT_COMPARATOR = new ParticipantComparator();
    /**
     * These services come from the ServiceManager singleton when the fragment is constructed, so
     * they exist before any lifecycle callback runs.
     */
    private final ConfigService configService = ServiceManager.getInstance().getConfigService();
    private final GroupChatRepository groupChatRepository = ServiceManager.getInstance().getGroupChatRepository();
    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();
    /**
     * Both listeners are the host context itself, cast in onAttach; setEditable and the result
     * callbacks need them set.
     */
    private ProfilePictureChangeListener profilePictureChangeListener;
    private GroupChangeListener groupChangeListener;
    private EmojiTextView subjectTextView;
    private EmojiTextView descriptionTextView;
    private ContactAdapter participantsAdapter;
    private ParticipantTitleObserver participantTitleObserver;
    private ContextMenuRecyclerView participantList;
    private TextView participantsTitle;
    private ParticipantChangeReceiver participantChangeReceiver;
    private ChatChangeReceiver chatChangeReceiver;
    private Button leaveGroupButton;
    private Button deleteGroupButton;
    private Button joinGroupButton;
    /**
     * All launchers are registered in onAttach. They are handed to commands or click listeners,
     * and their callbacks forward results to groupChangeListener or re-run a command.
     */
    private ActivityResultLauncher<Intent> startForEditSubjectResult;
    private ActivityResultLauncher<Intent> startForEditDescriptionResult;
    private ActivityResultLauncher<Intent> startForSelectedParticipantsResult;
    private ActivityResultLauncher<Intent> startForOwnerResult;
    private ActivityResultLauncher<String[]> startForWritingContactsPermissionResult;
    private ActivityResultLauncher<String[]> startForCallPermissionResult;
    private View groupInfoLayout;
    private RelativeLayout descriptionLayout;
    private ImageView addParticipantsButton;
    private ImageView editSubjectButton;
    private ImageView editDescriptionButton;
    /**
     * The commands are built in onCreateView and given a target contact in onCreateContextMenu.
     * They run from onContextItemSelected or from a permission callback, and onDestroy sets them
     * to null.
     */
    private CallCommand callCommand;
    private AddPhoneBookCommand addPhoneBookCommand;
    private SendMessageCommand sendMessageCommand;
    private RemoveParticipantCommand removeParticipantCommand;
    private InfoCommand infoCommand;
    private LeaveGroupCommand leaveGroupCommand;
    private DeleteChatCommand deleteChatCommand;
    private JoinGroupCommand joinGroupCommand;
    private Chip publicChip;
    private Chip readOnlyChip;

    /**
     * Binds the views, fills the participant list, registers both receivers and builds the
     * commands. setBlocked runs last because it reads leaveGroupCommand and joinGroupCommand,
     * which are only assigned just before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_info, container, false);

        publicChip = view.findViewById(R.id.public_chip);
        publicChip.setVisibility(getCurrentChat().isPublicly() ? View.VISIBLE : View.GONE);

        readOnlyChip = view.findViewById(R.id.read_only_chip);
        readOnlyChip.setVisibility(getCurrentChat().isReadOnly() ? View.VISIBLE : View.GONE);

        groupInfoLayout = view.findViewById(R.id.groupInfoLayout);

        descriptionLayout = view.findViewById(R.id.descriptionLayout);
        editSubjectButton = view.findViewById(R.id.editSubjectButton);
        editDescriptionButton = view.findViewById(R.id.editDescriptionButton);

        leaveGroupButton = view.findViewById(R.id.leave_button);
        // The click lambdas read the command fields when clicked, not when created, so the
        // commands assigned further down are the ones that run.
        leaveGroupButton.setOnClickListener((v) -> leaveGroupCommand.execute());

        deleteGroupButton = view.findViewById(R.id.delete_button);
        deleteGroupButton.setOnClickListener((v) -> deleteChatCommand.execute());

        joinGroupButton = view.findViewById(R.id.join_button);
        joinGroupButton.setOnClickListener((v) -> joinGroupCommand.execute());

        addParticipantsButton = view.findViewById(R.id.addParticipantsButton);

        subjectTextView = view.findViewById(R.id.subjectTextView);
        subjectTextView.setText(getCurrentChat().getName());

        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(getCurrentChat().getDescriptionText());

        updateDescriptionViewVisibility();

        participantsTitle = view.findViewById(R.id.participantsTitle);

        // The launching activity may pass the participants along. When it does not, they are
        // loaded from the repository for this group's jid, together with the localized "you"
        // label.
        @SuppressWarnings("unchecked")
        List<Contact> participants = (ArrayList<Contact>) this.getActivity().getIntent().getSerializableExtra("participants");
        if (participants == null) {
            participants = this.groupChatRepository.getParticipants(this.getJid(), getResources().getString(R.string.you));
        }

        participantList = view.findViewById(R.id.participiantList);
        // Registering the list turns a long press on a row into the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(participantList);

        participantsAdapter = new ContactAdapter(getContext(), getCurrentChat().isPublicly() ? ContactLayoutType.PUBLIC_GROUP : ContactLayoutType.GROUP);
        // The observer is registered before the items are added, so the insert from this first
        // fill can already set the participant count title.
        participantsAdapter.registerAdapterDataObserver(participantTitleObserver = new ParticipantTitleObserver());
        participantList.setAdapter(participantsAdapter);
        participantsAdapter.addAllItems(participants);

        // The list is hidden only when all three hold: the group is public, the account's jid is
        // not among the rows, and the group is not stored locally. This is the case of browsing a
        // public group that was never joined.
        participantList.setVisibility(getCurrentChat().isPublicly() && !isParticipant() && !this.groupChatRepository.exist(getCurrentChat().getJid()) ? View.GONE : View.VISIBLE);

        // These actions go to ParticipantChangeReceiver, which patches single rows or adds and
        // removes members of this group.
        IntentFilter participantFilter = new IntentFilter();
        participantFilter.addAction("de.belvezo.messenger.chat.profilepicture");
        participantFilter.addAction("de.belvezo.messenger.contact.add");
        participantFilter.addAction("de.belvezo.messenger.contact.delete");
        participantFilter.addAction("de.belvezo.messenger.contact.buddy.nickname");
        participantFilter.addAction("de.belvezo.messenger.chat.profilename");
        participantFilter.addAction("de.belvezo.messenger.group.add.participants");
        participantFilter.addAction("de.belvezo.messenger.group.delete.participants");
        participantChangeReceiver = new ParticipantChangeReceiver();
        BroadcastManager.registerReceiver(getActivity(), participantChangeReceiver, participantFilter);

        // These actions go to ChatChangeReceiver; every action except join is acted on only when
        // its jid matches this chat.
        IntentFilter chatFilter = new IntentFilter();
        chatFilter.addAction("de.belvezo.messenger.chat.remove");
        chatFilter.addAction("de.belvezo.messenger.chat.block");
        chatFilter.addAction("de.belvezo.messenger.chat.join");
        chatFilter.addAction("de.belvezo.messenger.chat.name.update");
        chatFilter.addAction("de.belvezo.messenger.chat.descriptionText.update");
        chatFilter.addAction("de.belvezo.messenger.chat.publicly.update");
        chatFilter.addAction("de.belvezo.messenger.chat.readOnly.update");
        chatChangeReceiver = new ChatChangeReceiver();
        BroadcastManager.registerReceiver(getActivity(), chatChangeReceiver, chatFilter);

        // The commands that need a permission get the matching launcher; once access is granted,
        // the launcher callback executes the command again.
        addPhoneBookCommand = new AddPhoneBookCommand(getActivity(), startForWritingContactsPermissionResult);
        callCommand = new CallCommand(getActivity(), startForCallPermissionResult);
        sendMessageCommand = new SendMessageCommand(getActivity());
        // The remove command receives the adapter and the group listener, so it can act on both
        // the rows and the group itself.
        removeParticipantCommand = new RemoveParticipantCommand(getContext(), getJid(), participantsAdapter, groupChangeListener);
        infoCommand = new InfoCommand(requireContext());
        leaveGroupCommand = new LeaveGroupCommand(this, new LeaveGroup(getJid(), startForOwnerResult));
        deleteChatCommand = new DeleteChatCommand(requireContext(), getCurrentChat());
        joinGroupCommand = new JoinGroupCommand(requireContext(), getCurrentChat());

        // A disabled leave command is read as a blocked chat, and that decides which of the leave,
        // delete and join buttons are shown.
        setBlocked(!leaveGroupCommand.isEnabled());

        return view;
    }

    /**
     * The description block stays visible for the owner even when it is empty, so the edit button
     * stays reachable; the text view itself is hidden whenever the text is empty. For example, a
     * non-owner with no description sees no block at all, while the owner sees the block with only
     * its edit button.
     */
    private void updateDescriptionViewVisibility() {
        boolean descriptionTextEmpty = StringUtils.isEmpty(getCurrentChat().getDescriptionText());
        boolean owner = this.isOwner();

        descriptionLayout.setVisibility(owner || !descriptionTextEmpty ? View.VISIBLE : View.GONE);
        descriptionTextView.setVisibility(descriptionTextEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * The edit controls are refreshed from ownership on every call. Leave shows only when not
     * blocked and join is unavailable; delete shows only when blocked; join follows
     * joinGroupCommand. For example, blocked=true with join disabled gives delete only.
     */
    private void setBlocked(boolean blocked) {
        setEditable(isOwner());

        leaveGroupButton.setVisibility(!blocked && !joinGroupCommand.isEnabled() ? View.VISIBLE : View.GONE);
        deleteGroupButton.setVisibility(blocked ? View.VISIBLE : View.GONE);
        joinGroupButton.setVisibility(!joinGroupCommand.isEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * Attaches new listener instances each time it is enabled. Disabling hides the buttons but
     * leaves their listeners set. Either way the options menu is invalidated so the host rebuilds
     * it for the new editability.
     */
    private void setEditable(boolean editable) {
        if (editable) {
            addParticipantsButton.setVisibility(View.VISIBLE);
            addParticipantsButton.setOnClickListener(new SelectParticipantsListener());
            editSubjectButton.setVisibility(View.VISIBLE);
            editSubjectButton.setOnClickListener(new EditSubjectListener());
            editDescriptionButton.setVisibility(View.VISIBLE);
            editDescriptionButton.setOnClickListener(new EditDescriptionListener());
            profilePictureChangeListener.setEditable(true);
        } else {
            addParticipantsButton.setVisibility(View.GONE);
            editSubjectButton.setVisibility(View.GONE);
            editDescriptionButton.setVisibility(View.GONE);
            profilePictureChangeListener.setEditable(false);
        }

        requireActivity().invalidateOptionsMenu();
    }

    /**
     * The host casts come first, because the result callbacks below call groupChangeListener.
     * AndroidX requires registerForActivityResult before the fragment is created, which is why
     * every launcher is registered here and not on demand.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.groupChangeListener = (GroupChangeListener) context;
        } catch (ClassCastException e) {
            // The cast is rethrown with a message that names the interface the host is missing.
            throw new ClassCastException(context + " must implement " + GroupChangeListener.class.getName());
        }

        try {
            this.profilePictureChangeListener = (ProfilePictureChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement " + ProfilePictureChangeListener.class.getName());
        }

        // The edited subject arrives under "editText" and is passed to the listener; this callback
        // does not set subjectTextView itself. Cancelled results, or results without data or
        // extras, are dropped.
        startForEditSubjectResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent resultIntent = result.getData();
                if (null != resultIntent) {
                    Bundle resultBundle = resultIntent.getExtras();
                    if (null != resultBundle) {
                        String subject = resultBundle.getString("editText");
                        groupChangeListener.updateSubject(getJid(), subject);
                    }
                }
            }
        });

        // Same flow as the subject editor, with the description text sent through
        // updateDescription.
        startForEditDescriptionResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent resultIntent = result.getData();
                if (null != resultIntent) {
                    Bundle resultBundle = resultIntent.getExtras();
                    if (null != resultBundle) {
                        String descriptionText = resultBundle.getString("editText");
                        groupChangeListener.updateDescription(getJid(), descriptionText);
                    }
                }
            }
        });

        // The contact picker reports a confirmed choice with RESULT_FIRST_USER and not RESULT_OK,
        // so results with any other code are ignored.
        startForSelectedParticipantsResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_FIRST_USER) {
                Intent resultIntent = result.getData();
                if (null != resultIntent) {
                    Bundle resultBundle = resultIntent.getExtras();
                    if (null != resultBundle) {
                        @SuppressWarnings("unchecked")
                        final List<Contact> checkedContacts = (List<Contact>) resultBundle.getSerializable("checkedContacts");
                        // Owner-mode contacts are dropped from the members, so the owner can never
                        // end up in the ban list. Example: members {A, B} and checked {B, C} give
                        // invite [C] and ban [A].
                        final List<Contact> members = filterMembers(participantsAdapter.getItems());

                        // Newly checked contacts are invited, unchecked members are banned.
                        @SuppressWarnings("unchecked")
                        Collection<Contact> participantsToAdd = (Collection<Contact>) CollectionUtils.select(checkedContacts, x ->
                                !CollectionUtils.exists(members, y -> y.getJid().equals(x.getJid())));

                        @SuppressWarnings("unchecked")
                        Collection<Contact> participantsToRemove = (Collection<Contact>) CollectionUtils.select(members, x ->
                                !CollectionUtils.exists(checkedContacts, y -> y.getJid().equals(x.getJid())));

                        // Maps each contact to its jid, since invite and ban take jid lists.
                        @SuppressWarnings("unchecked")
                        Transformer<Contact, String> transformer = (Transformer<Contact, String>) Contact::getJid;

                        // Both calls are made even when a list is empty, invite first and then
                        // ban.
                        groupChangeListener.invite(getJid(), new ArrayList<>(CollectionUtils.collect(participantsToAdd, transformer)));
                        groupChangeListener.ban(getJid(), new ArrayList<>(CollectionUtils.collect(participantsToRemove, transformer)));
                    }
                }
            }
        });

        // The new owner the user picked is handed to the leave command, which needs it to finish
        // leaving as owner. A missing "newOwner" leaves the command unchanged.
        startForOwnerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent resultIntent = result.getData();
                if (null != resultIntent) {
                    Bundle resultBundle = resultIntent.getExtras();
                    if (null != resultBundle) {
                        String newOwner = resultBundle.getString("newOwner");
                        if (null != newOwner) {
                            leaveGroupCommand.setNewOwnerActivityResult(newOwner);
                        }
                    }
                }
            }
        });

        // The command's target was set when the context menu opened, so running it again after the
        // grant acts on the same contact; groupInfoLayout is the view passed for any feedback from
        // PermissionUtil.
        startForWritingContactsPermissionResult = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            if (PermissionUtil.handlePermissionResult(requireContext(), groupInfoLayout, result, 0)) {
                addPhoneBookCommand.execute();
            }
        });

        startForCallPermissionResult = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            if (PermissionUtil.handlePermissionResult(requireContext(), groupInfoLayout, result, 0)) {
                callCommand.execute();
            }
        });
    }

    /**
     * The long-pressed row's position comes from ContextMenuRecyclerView's menu info. Each command
     * gets that contact as its target, and each item is visible only while its command reports
     * itself enabled. The targets must stay set until the item is picked or a permission callback
     * runs.
     */
    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        super.requireActivity().getMenuInflater().inflate(R.menu.menu_group_context, menu);

        MenuItem addPhoneBook = menu.findItem(R.id.add_phone_book);
        MenuItem chatInfo = menu.findItem(R.id.chat_info);
        MenuItem contactCall = menu.findItem(R.id.contact_call);
        MenuItem contactMessage = menu.findItem(R.id.write_message);
        MenuItem removeParticipant = menu.findItem(R.id.remove_participant);

        ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo) menuInfo;
        Contact contact = participantsAdapter.getItem(info.position);
        // The phone book and call commands share this item, built from the participant's jid and
        // name and from whether the group is public.
        AddPhoneBookCommand.PhoneBookItem phoneBookItem = new AddPhoneBookCommand.PhoneBookItem(
                false, getCurrentChat().isPublicly(), contact.getJid(), contact.getName());
        addPhoneBookCommand.setValue(phoneBookItem);
        // The info command gets a chat made from the participant, marked public when this group is
        // public.
        infoCommand.setValue(ChatManager.INSTANCE.createChat(contact, getCurrentChat().isPublicly()));
        callCommand.setValue(phoneBookItem);
        sendMessageCommand.setValue(contact, getCurrentChat().isPublicly());
        removeParticipantCommand.setValue(contact);

        addPhoneBook.setVisible(addPhoneBookCommand.isEnabled());
        chatInfo.setVisible(infoCommand.isEnabled());
        contactCall.setVisible(callCommand.isEnabled());
        contactMessage.setVisible(sendMessageCommand.isEnabled());
        removeParticipant.setVisible(removeParticipantCommand.isEnabled());
    }

    /**
     * Returns true for the five items this fragment handles, and false so that any other item can
     * be handled elsewhere.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        int menuItemId = item.getItemId();

        if (menuItemId == R.id.add_phone_book) {
            this.addPhoneBookCommand.execute();
        } else if (menuItemId == R.id.contact_call) {
            this.callCommand.execute();
        } else if (menuItemId == R.id.write_message) {
            this.sendMessageCommand.execute();
        } else if (menuItemId == R.id.remove_participant) {
            this.removeParticipantCommand.execute();
        } else if (menuItemId == R.id.chat_info) {
            this.infoCommand.execute();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Undoes what onCreateView set up: both receivers, the title observer, the click listeners and
     * the context menu registration; the command references are then set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(requireContext(), participantChangeReceiver);
        BroadcastManager.unregisterReceiver(requireContext(), chatChangeReceiver);

        participantsAdapter.unregisterAdapterDataObserver(participantTitleObserver);

        // The add and edit buttons were only made live for the owner, so they are detached only in
        // that case.
        if (isOwner()) {
            addParticipantsButton.setOnClickListener(null);
            addParticipantsButton.setVisibility(View.GONE);
            editSubjectButton.setOnLongClickListener(null);
            editSubjectButton.setVisibility(View.GONE);
        }

        leaveGroupButton.setOnClickListener(null);
        unregisterForContextMenu(participantList);

        addPhoneBookCommand = null;
        callCommand = null;
        sendMessageCommand = null;
        removeParticipantCommand = null;
        infoCommand = null;
        leaveGroupCommand = null;
        deleteChatCommand = null;
        participantTitleObserver = null;
    }

    /**
     * The group jid is read again from the chat argument each time, not cached.
     */
    public String getJid() {
        return getCurrentChat().getJid();
    }

    /**
     * True when at least one row has the account's own jid.
     */
    private boolean isParticipant() {
        return this.participantsAdapter.getItems().stream().filter(x -> x.getJid().equals(this.accountRepository.getJID())).count() > 0;
    }

    /**
     * Ownership is asked of the repository on each call, so after an owner change the answer
     * follows the repository, not the state at creation.
     */
    public boolean isOwner() {
        return groupChatRepository.isOwner(getJid(), accountRepository.getJID());
    }

    /**
     * Reads the chat passed under the "chat" argument; the fragment expects this argument to be
     * set.
     */
    private Chat getCurrentChat() {
        return (Chat) getArguments().getSerializable("chat");
    }

    /**
     * The jids of the non-owner members are sent to the contact picker as its preselection.
     */
    private ArrayList<String> filterMembersJid(List<Contact> contacts) {
        return CollectionUtils.collect(filterMembers(contacts), Contact::getJid, new ArrayList<>());
    }

    /**
     * Works on a copy, so the adapter's own list is left as it is. It keeps contacts whose state
     * is null or whose mode is not OWNER. Example: [X(OWNER), A(no state), B(INEXISTENT)] gives
     * [A, B].
     */
    private List<Contact> filterMembers(List<Contact> contacts) {
        List<Contact> members = new ArrayList<Contact>(contacts);
        CollectionUtils.filter(members, x -> x.getState() == null || x.getState().getMode() != StateMode.OWNER);
        return members;
    }

    /**
     * Opens the contact picker only while connected, preselecting the current non-owner members
     * and capping the choice at the configured maximum number of participants.
     */
    private class SelectParticipantsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (NetworkManager.INSTANCE.checkConnected(requireContext())) {
                ActivityManager.openContactsCheckActivity(getContext(),
                        startForSelectedParticipantsResult, filterMembersJid(participantsAdapter.getItems()),
                        ServiceManager.getInstance().getConfigService().getMaxParticipants());
            }
        }
    }

    /**
     * Each branch finds the row by jid and changes the contact in place, then calls updateItem to
     * redraw the row. A broadcast for a jid that is not in the list changes nothing.
     */
    private class ParticipantChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            Contact participant;

            if (action == "de.belvezo.messenger.chat.profilepicture") {
                String jid = extras.getString("jid");
                ProfilePicture profilePicture = (ProfilePicture) extras.getSerializable("profilePicture");
                if (null != (participant = findParticipant(jid))) {
                    participant.setProfilePicture(profilePicture);
                    participantsAdapter.updateItem(participant);
                }
            } else if (action == "de.belvezo.messenger.contact.add") {
                // The incoming contact replaces the row but takes over the existing participant's
                // state, so the row keeps its role mode.
                Contact contact = (Contact) extras.getSerializable("contact");
                if (null != (participant = findParticipant(contact.getJid()))) {
                    contact.setState(participant.getState());
                    participantsAdapter.updateItem(contact);
                }
            } else if (action == "de.belvezo.messenger.contact.delete") {
                if (null != (participant = findParticipant(extras.getString("jid")))) {
                    // Once the contact is deleted, the row falls back to a name derived from the
                    // jid.
                    participant.setName(JidUtil.createName(participant.getJid()));
                    participantsAdapter.updateItem(participant);
                }
            } else if (action == "de.belvezo.messenger.contact.buddy.nickname") {
                String jid = extras.getString("jid");
                String nickname = extras.getString("nickname");
                if (null != (participant = findParticipant(jid))) {
                    participant.setName(nickname);
                    participantsAdapter.updateItem(participant);
                }
            } else if (action == "de.belvezo.messenger.chat.profilename") {
                String jid = extras.getString("jid");
                String profileName = extras.getString("profileName");

                // The profile name is applied only when exactly one row has this jid and that
                // row's name is a mobile phone number, meaning no saved contact name is shown.
                // Zero matches or several matches are ignored.
                @SuppressWarnings("unchecked")
                final Collection<Contact> contacts = (Collection<Contact>) CollectionUtils.select(participantsAdapter.getItems(), x ->
                        x.getJid().equals(jid) && PhoneUtil.isMobilePhoneNumber(x.getName()));

                if (1 == contacts.size()) {
                    participant = contacts.iterator().next();
                    participant.setProfileName(profileName);
                    participantsAdapter.updateItem(participant);
                }
            } else if (action == "de.belvezo.messenger.group.add.participants" || action == "de.belvezo.messenger.group.delete.participants") {
                String groupJid = extras.getString("groupJid");

                // Broadcasts about other groups are ignored.
                if (groupJid.equals(getJid())) {
                    List<String> participantsToAdd = new ArrayList<>();
                    List<String> participantsToRemove = new ArrayList<>();

                    if (action.equals("de.belvezo.messenger.group.add.participants")) {
                        @SuppressWarnings("unchecked")
                        final ArrayList<String> participants = (ArrayList<String>) extras.getSerializable("participants");
                        participantsToAdd.addAll(participants);
                    } else if (action.equals("de.belvezo.messenger.group.delete.participants")) {
                        @SuppressWarnings("unchecked")
                        final ArrayList<String> participants = (ArrayList<String>) extras.getSerializable("participants");
                        participantsToRemove.addAll(participants);
                    }

                    if (!participantsToAdd.isEmpty()) {
                        // The rows to add are loaded from the repository for only the given jids,
                        // with the same "you" label used when the list was first filled.
                        participantsAdapter.addAllItems(groupChatRepository.getParticipants(groupJid, getResources().getString(R.string.you), participantsToAdd));
                    }

                    if (!participantsToRemove.isEmpty()) {
                        // The rows to remove are matched by jid and passed to the adapter as a
                        // separate list.
                        Collection<Contact> collection = CollectionUtils.select(participantsAdapter.getItems(), c -> participantsToRemove.contains(c.getJid()));
                        participantsAdapter.removeAllItems(new ArrayList<>(collection));
                    }

                    // A removal can carry a new owner. Then edit rights follow whether the account
                    // is that owner, and every remaining participant with a state has its mode rewritten: OWNER
                    // for the new owner, INEXISTENT for all others.
                    if (action == "de.belvezo.messenger.group.delete.participants") {
                        String newOwner = extras.getString("newOwner");

                        if (newOwner != null) {
                            // An owner change can grant or withdraw the right to edit, so the
                            // description visibility and the edit controls are recomputed.
                            updateDescriptionViewVisibility();
                            setEditable(newOwner.equals(accountRepository.getJID()));

                            // The loop runs over a copy of the items, not the adapter's own list,
                            // while updateItem is called. Rows without a state are redrawn too,
                            // with their mode left as it is.
                            for (Contact contact : new ArrayList<>(participantsAdapter.getItems())) {
                                if (contact.getState() != null) {
                                    contact.getState().setMode(contact.getJid().equals(newOwner) ? StateMode.OWNER : StateMode.INEXISTENT);
                                }
                                participantsAdapter.updateItem(contact);
                            }
                        }
                    }

                    // Sorts after any add or remove, so new rows and changed owner modes are
                    // placed by the comparator.
                    participantsAdapter.sort(PARTICIPANT_COMPARATOR);
                }
            }
        }

        /**
         * Returns the first row with the given jid, or null when there is none.
         */
        private Contact findParticipant(String jid) {
            return CollectionUtils.find(participantsAdapter.getItems(), x -> x.getJid().equals(jid));
        }
    }

    /**
     * Opens the editor only while connected, prefilled with the current name and limited to the
     * configured maximum subject length.
     */
    private class EditSubjectListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (NetworkManager.INSTANCE.checkConnected(requireContext())) {
                ActivityManager.openEditActivity(getContext(), startForEditSubjectResult, R.string.edit_subject, R.string.subject, getCurrentChat().getName(),
                        R.string.empty_subject, configService.getMaxSubjectLength());
            }
        }
    }

    /**
     * The editor's title says add when the description is null or empty and edit otherwise; the
     * length is limited to the configured maximum description length.
     */
    private class EditDescriptionListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (NetworkManager.INSTANCE.checkConnected(requireContext())) {
                String descriptionText = getCurrentChat().getDescriptionText();
                ActivityManager.openEditActivity(getContext(), startForEditDescriptionResult, descriptionText == null || descriptionText.isEmpty() ?
                        R.string.add_description : R.string.edit_description, R.string.description, descriptionText, -1,
                        configService.getMaxDescriptionLength(), 10);
            }
        }
    }

    /**
     * Only the join action is handled for any chat; every other action must carry this chat's jid.
     */
    private class ChatChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            String jid = extras.getString("jid");

            if (getJid().equals(jid)) {
                if (action == "de.belvezo.messenger.chat.remove") {
                    // The finished chat's screen is closed and the tab layout opened in its place.
                    getActivity().finish();
                    ActivityManager.openTabLayoutActivity(requireActivity(), 1);
                } else if (action == "de.belvezo.messenger.chat.block") {
                    boolean blocked = extras.getBoolean("blocked");
                    // The buttons are updated before the blocked flag is copied onto the chat.
                    setBlocked(blocked);
                    getCurrentChat().setBlocked(blocked);
                } else if (action == "de.belvezo.messenger.chat.name.update") {
                    String chatName = extras.getString("chatName");
                    subjectTextView.setText(chatName);
                    getCurrentChat().setName(chatName);
                } else if (action == "de.belvezo.messenger.chat.descriptionText.update") {
                    String chatDescriptionText = extras.getString("chatDescriptionText");
                    descriptionTextView.setText(chatDescriptionText);
                    getCurrentChat().setDescriptionText(chatDescriptionText);
                    // Called after the text has been set, so the block and text visibility follow
                    // the new text.
                    updateDescriptionViewVisibility();
                } else if (action == "de.belvezo.messenger.chat.publicly.update") {
                    boolean publicly = extras.getBoolean("publicly");
                    publicChip.setVisibility(publicly ? View.VISIBLE : View.GONE);
                    getCurrentChat().setPublicly(publicly);
                } else if (action == "de.belvezo.messenger.chat.readOnly.update") {
                    boolean chatReadOnly = extras.getBoolean("chatReadOnly");
                    readOnlyChip.setVisibility(chatReadOnly ? View.VISIBLE : View.GONE);
                    getCurrentChat().setReadOnly(chatReadOnly);
                }
            }

            // The join check sits outside the jid check, so a join broadcast for any chat closes
            // this screen and opens that chat.
            if (action == "de.belvezo.messenger.chat.join") {
                Chat chat = (Chat) extras.getSerializable("chat");
                getActivity().finish();
                ActivityManager.openChatActivity(getContext(), chat);
            }
        }
    }

    /**
     * Listens only for inserts and removals, which are the only changes that alter the count shown
     * in the title.
     */
    private class ParticipantTitleObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateParticipantTitle();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateParticipantTitle();
        }

        /**
         * Picks the singular string only when the count is exactly 1. For example, 1 uses
         * number_of_participant, while 0 or 3 use number_of_participants, with the count formatted
         * in.
         */
        private void updateParticipantTitle() {
            int count = participantsAdapter.getItemCount();
            participantsTitle.setText(String.format(getString(1 == count ? R.string.number_of_participant : R.string.number_of_participants), count));
        }
    }
}
