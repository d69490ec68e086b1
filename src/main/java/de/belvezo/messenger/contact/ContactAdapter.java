/*
 * Shows a list of contacts in a RecyclerView, mixing category header rows with profile rows, where
 * the layout type chosen at construction decides each profile row's extras. onCreateViewHolder
 * inflates a profile row and, for most layout types, places an icon or checkbox layout into its
 * metadata frame. ViewHolder then looks up only the views that layout has and attaches listeners
 * for it. onBindViewHolder refreshes the contact's state mode from ChatManager, loads the picture,
 * picks a state name or formatted phone number as subtitle and sets the icon or checkbox. The two
 * listener classes reach the bound contact through view tags, which binding sets.
 */
package de.belvezo.messenger.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.contact.model.CategoryContact;
import de.belvezo.messenger.contact.model.CheckContact;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.media.util.BitmapUtil;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.State;
import de.belvezo.messenger.service.domain.StateMode;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.PhoneUtil;
import de.belvezo.messenger.util.StateUtil;
import de.belvezo.messenger.util.list.ListAdapter;

import java.net.URI;

public class ContactAdapter extends ListAdapter<ContactAdapter.ViewHolder, Contact> {

    /**
     * Values returned by getItemViewType: CATEGORY_TYPE for CategoryContact headers and
     * PROFILE_TYPE for every other contact.
     */
    private static final int PROFILE_TYPE = 0;
    private static final int CATEGORY_TYPE = 1;

    /**
     * Fixed at construction; it decides which metadata layout is inflated, which views the holder
     * looks up and how each row is bound.
     */
    private final ContactLayoutType contactLayoutType;

    /**
     * Only set by the callback constructor; when true, the phone-number branch in onBindViewHolder
     * yields no subtitle.
     */
    private boolean hidePhoneNumbers;

    /**
     * Asked after each checkbox change; a false answer unchecks both the box and the contact
     * again, and while it is null every change stands.
     */
    private CheckContactCallback checkContactCallback;

    /**
     * Only set by the third constructor; while it is null the holder registers none of its own
     * click or long-click handlers.
     */
    private ContactAdapterListener contactAdapterListener;

    public ContactAdapter(Context context, CheckContactCallback checkContactCallback, ContactLayoutType contactLayoutType) {
        super(context);
        // Members of a public group are picked from check rows which, as in its participant list,
        // show no phone numbers.
        this.contactLayoutType = contactLayoutType == ContactLayoutType.PUBLIC_GROUP ? ContactLayoutType.CHECK : contactLayoutType;
        // Tested on the argument, not the field, because the field has already been mapped to
        // CHECK.
        this.hidePhoneNumbers = contactLayoutType == ContactLayoutType.PUBLIC_GROUP;
        this.checkContactCallback = checkContactCallback;
    }

    /**
     * Leaves both callbacks null, so rows get no adapter-level click handling and checkbox changes
     * are never vetoed.
     */
    public ContactAdapter(Context context, ContactLayoutType contactLayoutType) {
        super(context);
        this.contactLayoutType = contactLayoutType;
    }

    public ContactAdapter(Context context, ContactLayoutType contactLayoutType, ContactAdapterListener contactAdapterListener) {
        super(context);
        this.contactLayoutType = contactLayoutType;
        this.contactAdapterListener = contactAdapterListener;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof CategoryContact ? CATEGORY_TYPE : PROFILE_TYPE;
    }

    /**
     * Holds one row's views; fields that neither the view type nor the layout type looks up stay
     * null, so binding must only touch the ones found here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView userProfileImage;
        private TextView nicknameText;
        private EmojiTextView metadataText;
        private ImageView metadataImageView;

        private ImageView backgroundImageView;
        private ImageView stateImageView;
        private CheckBox checkBox;

        private TextView category;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case PROFILE_TYPE:
                    userProfileImage = itemView.findViewById(R.id.profileImage);
                    nicknameText = itemView.findViewById(R.id.chatNameText);
                    metadataText = itemView.findViewById(R.id.metadataText);

                    stateImageView = itemView.findViewById(R.id.state_image_view);
                    backgroundImageView = itemView.findViewById(R.id.backgroundImageView);
                    // Only these layout types get the icon metadata layout in onCreateViewHolder,
                    // so only they have a metadataImageView.
                    if (contactLayoutType == ContactLayoutType.STATE ||
                            contactLayoutType == ContactLayoutType.GROUP ||
                            contactLayoutType == ContactLayoutType.PUBLIC_GROUP ||
                            contactLayoutType == ContactLayoutType.REMOVE) {

                        metadataImageView = itemView.findViewById(R.id.metadataImageView);

                        if (contactLayoutType == ContactLayoutType.REMOVE) {
                            // The icon acts as a delete button; the contact to remove is read from
                            // its tag, which binding sets.
                            metadataImageView.setOnClickListener(new RemoveContactListener());
                        }
                    } else if (contactLayoutType == ContactLayoutType.CHECK || contactLayoutType == ContactLayoutType.INVITE) {
                        checkBox = itemView.findViewById(R.id.checkBox);

                        // The same listener goes on the box and the row, so a tap anywhere on the
                        // row toggles the check.
                        CheckedContactListener listener = new CheckedContactListener();
                        checkBox.setOnClickListener(listener);
                        itemView.setOnClickListener(listener);
                    }

                    // Register click listeners on the row and its profile image
                    if (contactAdapterListener != null) {
                        userProfileImage.setOnClickListener(this);
                        itemView.setOnClickListener(this);
                        itemView.setOnLongClickListener(this);
                    }

                    break;
                case CATEGORY_TYPE:
                    category = itemView.findViewById(R.id.category);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Profile-image taps are reported apart from taps elsewhere on the row; both pass the
            // holder's current layout position.
            if (v.equals(userProfileImage)) {
                contactAdapterListener.onClickProfileImage(v, getLayoutPosition());
            } else {
                contactAdapterListener.onClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            contactAdapterListener.onLongClick(v, getLayoutPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = null;
        switch (viewType) {
            case PROFILE_TYPE:
                view = inflater.inflate(R.layout.row_profile, parent, false);
                // -1 marks layout types, such as DEFAULT, that add nothing to the metadata
                // container.
                int containerId = -1;
                switch (contactLayoutType) {
                    case REMOVE:
                    case GROUP:
                    case PUBLIC_GROUP:
                    case STATE:
                        containerId = R.layout.contact_icon_metadata;
                        break;
                    case CHECK:
                    case INVITE:
                        containerId = R.layout.contact_check_metadata;
                    case DEFAULT:
                }
                if(containerId != -1) {
                    FrameLayout metadataContainer = view.findViewById(R.id.metadataContainer);
                    View container = inflater.inflate(containerId, parent, false);
                    metadataContainer.addView(container);
                }
                break;
            case CATEGORY_TYPE:
                view = inflater.inflate(R.layout.row_category, parent, false);
                break;
            default:
                return null;
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Contact contact = getItem(position);
        // Category holders only have the category view, so binding stops here before any profile
        // view is touched.
        if (contact instanceof CategoryContact) {
            CategoryContact cat = (CategoryContact) contact;
            holder.category.setText(cat.getName());
            return;
        }

        // The contact's own state is used first; otherwise ChatManager's state for the jid is
        // looked up.
        State state = contact.getState();
        if (state == null) {
            state = ChatManager.INSTANCE.getState(contact.getJid());
        }
        if (state != null) {
            StateMode mode;
            // An OWNER mode is kept as is; any other mode is replaced by ChatManager's mode for
            // the jid, and a null result becomes INEXISTENT.
            if (state.getMode() != StateMode.OWNER) {
                mode = ChatManager.INSTANCE.getMode(contact.getJid());
            } else {
                mode = StateMode.OWNER;
            }

            state.setMode(mode == null ? StateMode.INEXISTENT : mode);
        }

        holder.itemView.setLongClickable(true);

        ProfilePicture profilePicture = contact.getProfilePicture();
        if (profilePicture != null) {
            // A downloaded picture is shown from its full URI, otherwise from its thumbnail; a
            // null URI falls back to the default user image.
            URI uri = profilePicture.isDownloaded() ? profilePicture.getUri() : profilePicture.getThumb();
            final Bitmap profileImage = uri != null ? BitmapUtil.createBitmap(getContext(), uri) : null;
            // If no bitmap is produced, the default user image is shown.
            if (profileImage != null) {
                holder.userProfileImage.setImageBitmap(profileImage);
            } else {
                holder.userProfileImage.setImageBitmap(BitmapUtil.createBitmap(getContext(), R.drawable.user));
            }
        } else {
           holder.userProfileImage.setImageBitmap(BitmapUtil.createBitmap(getContext(), R.drawable.user));
        }

        String name = contact.getName();
        String profileName = contact.getProfileName();
        String metadata;

        // Example: a name that is a mobile number in a CHECK row skips the first branch and,
        // unless numbers are hidden, shows the jid's number in international form; a plain name
        // outside INVITE shows the state name.
        boolean isPhoneNumber = PhoneUtil.isMobilePhoneNumber(name);
        if (contactLayoutType != ContactLayoutType.INVITE && !isPhoneNumber) {
            // This reads contact.getState(), not the resolved state, so a state found only through
            // ChatManager gives no subtitle.
            metadata = contact.getState() != null ? contact.getState().getName() : null;
        } else if(contactLayoutType != ContactLayoutType.PUBLIC_GROUP && !hidePhoneNumbers) {
            metadata = PhoneUtil.formatToInternational(JidUtil.createName(contact.getJid()));
        } else {
            metadata = null;
        }

        holder.metadataText.setSelected(metadata != null);
        holder.metadataText.setVisibility(metadata != null ? View.VISIBLE : View.GONE);
        holder.metadataText.setText(metadata);

        // Rows named by a number are drawn grey and italic, and the profile name is shown instead
        // of the number when one exists.
        if(isPhoneNumber) {
            holder.nicknameText.setText(profileName != null ? profileName : name);
            holder.nicknameText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
            holder.nicknameText.setTypeface(null, Typeface.ITALIC | Typeface.BOLD);

            holder.metadataText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
            holder.metadataText.setTypeface(null, Typeface.ITALIC);
        } else {
            holder.nicknameText.setText(name);
            holder.nicknameText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
            holder.nicknameText.setTypeface(null, Typeface.BOLD);

            holder.metadataText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
            holder.metadataText.setTypeface(null, Typeface.NORMAL);
        }

        // Reset on every bind because holders are recycled; only STATE rows show these images
        // again.
        holder.backgroundImageView.setVisibility(View.GONE);
        holder.stateImageView.setVisibility(View.GONE);

        switch (contactLayoutType) {
            case REMOVE:
                if(contact.isOwner()) {
                    // Owners show their state icon and get no tag, so tapping it removes nothing;
                    // other members show a delete icon tagged with the contact.
                    StateUtil.setImage(getContext(), holder.metadataImageView, contact.getState().getMode());
                } else {
                    holder.metadataImageView.setTag(contact);
                    holder.metadataImageView.setImageResource(R.drawable.delete24);
                }
                break;
            case GROUP:
            case PUBLIC_GROUP:
                if(contact.isOwner() && state != null) {
                    StateUtil.setImage(getContext(), holder.metadataImageView, state.getMode());
                } else {
                    // Cleared for non-owners so a recycled holder does not keep an earlier owner's
                    // icon.
                    holder.metadataImageView.setImageDrawable(null);
                }
                break;
            case STATE:
                if(state != null) {
                    StateUtil.setImage(getContext(), holder.stateImageView, holder.backgroundImageView, state.getMode());
                }
                break;
            case CHECK:
            case INVITE:
                // Only CheckContact items set the box; for other items it keeps the recycled
                // holder's last value. The tag lets CheckedContactListener find the contact.
                if(contact instanceof CheckContact) {
                    holder.checkBox.setChecked(((CheckContact) contact).isChecked());
                }
                holder.checkBox.setTag(contact);
                break;
        }
    }

    /**
     * Removes the contact stored in the clicked icon's tag from the adapter's list; a click on an
     * icon without a Contact tag does nothing.
     */
    private class RemoveContactListener implements View.OnClickListener {

        @SuppressWarnings("SuspiciousMethodCalls")
        @Override
        public void onClick(View v) {
            if(v instanceof ImageView) {
                Object tag = ((ImageView) v).getTag();
                if(tag instanceof Contact) {
                    Contact contact = (Contact) tag;
                    removeItem(contact);
                }
            }
        }
    }

    private class CheckedContactListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A click on the box has already toggled it, while a row click toggles it by hand, so
            // both paths end with the new value in the box.
            CheckBox checkBox = null;
            if(v instanceof CheckBox) {
                checkBox = (CheckBox) v;
            } else if(v != null) {
                checkBox = v.findViewById(R.id.checkBox);
                checkBox.setChecked(!checkBox.isChecked());
            }
            if(checkBox != null) {
                Object tag = checkBox.getTag();
                if(tag instanceof CheckContact) {
                    CheckContact contact = (CheckContact) tag;
                    // The contact's flag follows the box first; the callback may then veto, and a
                    // false answer leaves both unchecked.
                    contact.setChecked(checkBox.isChecked());
                    if(checkContactCallback != null) {
                        if(!checkContactCallback.check(contact)) {
                            checkBox.setChecked(false);
                            contact.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether the contact may keep the check state it was just given; false forces it to
     * unchecked.
     */
    public interface CheckContactCallback {

        boolean check(Contact contact);
    }

    public interface RemoveContactCallback {

        void remove(Contact contact);
    }
}
