/*
 * Binds the discover list item: a LinearLayout root with name and description emoji text, a
 * participant count, a shapeable profile image, a heart badge image, and an included "you" badge.
 * inflate builds the tree and passes its root to bind. bind finds each required child in order and
 * wraps the included badge view in its own YouBadgeBinding. The first missing view ends the search
 * with a NullPointerException naming its id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class ListDiscoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmojiTextView descriptionTextView;

  @NonNull
  public final ImageView heartBadgeLayout;

  @NonNull
  public final EmojiTextView nameTextView;

  @NonNull
  public final TextView participantCountTextView;

  @NonNull
  public final ShapeableImageView profileImage;

  /**
   * A nested binding rather than a view. It is built by YouBadgeBinding.bind from the view found
   * under you_badge_layout.
   */
  @NonNull
  public final YouBadgeBinding youBadgeLayout;

  private ListDiscoverBinding(@NonNull LinearLayout rootView,
      @NonNull EmojiTextView descriptionTextView, @NonNull ImageView heartBadgeLayout,
      @NonNull EmojiTextView nameTextView, @NonNull TextView participantCountTextView,
      @NonNull ShapeableImageView profileImage, @NonNull YouBadgeBinding youBadgeLayout) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.heartBadgeLayout = heartBadgeLayout;
    this.nameTextView = nameTextView;
    this.participantCountTextView = participantCountTextView;
    this.profileImage = profileImage;
    this.youBadgeLayout = youBadgeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the item's LinearLayout root. Attaching is
    // done afterward on request.
    View root = inflater.inflate(R.layout.list_discover, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListDiscoverBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Each lookup stores its id first, so a break reports the first view missing in this order,
    // and later ones go unchecked.
    missingId: {
      id = R.id.description_text_view;
      EmojiTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.heart_badge_layout;
      ImageView heartBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (heartBadgeLayout == null) {
        break missingId;
      }

      id = R.id.name_text_view;
      EmojiTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.participant_count_text_view;
      TextView participantCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (participantCountTextView == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ShapeableImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      // Only the included badge's own root is checked here. Its inner views are left to
      // YouBadgeBinding.bind.
      id = R.id.you_badge_layout;
      // Kept as a plain View because it is not exposed directly; only the binding built from it is
      // stored.
      View youBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (youBadgeLayout == null) {
        break missingId;
      }
      // This call runs outside the missing-id handling, so any exception it throws passes out of
      // bind unchanged rather than naming you_badge_layout.
      YouBadgeBinding binding_youBadgeLayout = YouBadgeBinding.bind(youBadgeLayout);

      // The root cast comes after all lookups, so a wrong root type surfaces as a
      // ClassCastException only once every child was found.
      return new ListDiscoverBinding((LinearLayout) rootView, descriptionTextView, heartBadgeLayout,
          nameTextView, participantCountTextView, profileImage, binding_youBadgeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
