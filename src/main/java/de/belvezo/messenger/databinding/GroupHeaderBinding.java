/*
 * Binds the group header layout, whose root is a CardView, and exposes the card, its content
 * layout and two emoji text views. inflate creates the view tree and hands it to bind. bind takes
 * the root as the card and then requires three child views, stopping at the first one that is
 * absent. The rootView and groupHeader fields hold the same CardView.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class GroupHeaderBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView groupHeader;

  @NonNull
  public final LinearLayout groupHeaderContent;

  @NonNull
  public final EmojiTextView nameTextView;

  @NonNull
  public final EmojiTextView profileNameTextView;

  private GroupHeaderBinding(@NonNull CardView rootView, @NonNull CardView groupHeader,
      @NonNull LinearLayout groupHeaderContent, @NonNull EmojiTextView nameTextView,
      @NonNull EmojiTextView profileNameTextView) {
    this.rootView = rootView;
    this.groupHeader = groupHeader;
    this.groupHeaderContent = groupHeaderContent;
    this.nameTextView = nameTextView;
    this.profileNameTextView = profileNameTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToRoot is false so the returned view is the
    // card itself.
    View root = inflater.inflate(R.layout.group_header, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // This cast runs before any id is assigned and is not covered by the missing-view path. A
      // non-CardView root throws a ClassCastException.
      CardView groupHeader = (CardView) rootView;

      // Lookups from here on search below the card. A break reports whichever of these three ids
      // was set last.
      id = R.id.group_header_content;
      LinearLayout groupHeaderContent = ViewBindings.findChildViewById(rootView, id);
      if (groupHeaderContent == null) {
        break missingId;
      }

      id = R.id.name_text_view;
      EmojiTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.profile_name_text_view;
      EmojiTextView profileNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (profileNameTextView == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as groupHeader.
      return new GroupHeaderBinding((CardView) rootView, groupHeader, groupHeaderContent,
          nameTextView, profileNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
