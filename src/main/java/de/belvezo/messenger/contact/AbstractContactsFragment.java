/*
 * A base fragment that lists contacts in a RecyclerView with a context menu. The adapter reports
 * clicks to a listener that sends them three ways: a tap on the profile image shows the picture
 * through ShowProfilePictureCommand, a tap on the row goes to the subclass's onSelectContact, and
 * a long press opens the context menu for that row. Subclasses choose the row layout through
 * getContactLayoutType.
 */
package de.belvezo.messenger.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabFragment;
import de.belvezo.messenger.command.ProfilePictureImageView;
import de.belvezo.messenger.command.ShowProfilePictureCommand;
import de.belvezo.messenger.media.photo.ImageStyle;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

public abstract class AbstractContactsFragment extends TabFragment {

    private ContextMenuRecyclerView contactList;

    private ContactAdapter contactAdapter;

    private ShowProfilePictureCommand showProfilePictureCommand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // When the parent creates no view, nothing is set up, and getContactList and
        // getContactAdapter keep returning null.
        if (view == null) {
            return null;
        }

        contactList = view.findViewById(R.id.contactsList);
        contactAdapter = new ContactAdapter(getContext(), getContactLayoutType(), new OpenChatAndContextMenuListener());
        contactList.setAdapter(contactAdapter);

        // The command is tied to the view's lifetime: it is made here and set to null in
        // onDestroyView.
        showProfilePictureCommand = new ShowProfilePictureCommand(requireActivity(), null);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showProfilePictureCommand = null;
    }

    /**
     * Searches the adapter's items one by one and returns the first contact whose jid matches, or
     * null when none does.
     */
    public Contact findContactInList(String jid) {
        for (int i = 0; i < getContactAdapter().getItemCount(); i++) {
            Contact contact = getContactAdapter().getItem(i);
            if (contact.getJid().equals(jid)) {
                return contact;
            }
        }
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_contacts;
    }

    public abstract void onSelectContact(Contact contact);

    public abstract ContactLayoutType getContactLayoutType();

    public ContextMenuRecyclerView getContactList() {
        return contactList;
    }

    public ContactAdapter getContactAdapter() {
        return contactAdapter;
    }

    private class OpenChatAndContextMenuListener implements ContactAdapterListener {

        @Override
        public void onClickProfileImage(View view, int position) {
            Contact contact = contactAdapter.getItem(position);

            // Only an ImageView can show the picture; a click from any other view is ignored.
            if (view instanceof ImageView) {
                showProfilePictureCommand.setValue(new ProfilePictureImageView(contact.getJid(), contact.getProfilePicture(), ImageStyle.CIRCLE, (ImageView) view));
                showProfilePictureCommand.execute();
            }
        }

        @Override
        public void onClick(View view, int position) {
            Contact contact = contactAdapter.getItem(position);
            onSelectContact(contact);
        }

        @Override
        public void onLongClick(View view, int position) {
            contactList.openContextMenu(position);
        }
    }
}
