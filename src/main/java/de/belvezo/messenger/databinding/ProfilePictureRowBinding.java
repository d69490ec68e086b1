/*
 * Binds the profile_picture_row layout, giving typed access to the circular picture, the state and
 * support image frames with their image views, and the root RelativeLayout. Both inflate overloads
 * and the binding of an existing tree end in bind. bind resolves every child before it builds the
 * object, so a caller never gets a partly filled instance.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;
import de.belvezo.messenger.R;

public final class ProfilePictureRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, since both come from the single cast at the start of
   * bind.
   */
  @NonNull
  public final RelativeLayout profilePictureContainer;

  @NonNull
  public final CircleImageView profilePictureView;

  @NonNull
  public final FrameLayout profileStateImageLayout;

  @NonNull
  public final ImageView profileStateImageView;

  @NonNull
  public final FrameLayout profileSupportImageLayout;

  @NonNull
  public final ImageView profileSupportImageView;

  private ProfilePictureRowBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout profilePictureContainer, @NonNull CircleImageView profilePictureView,
      @NonNull FrameLayout profileStateImageLayout, @NonNull ImageView profileStateImageView,
      @NonNull FrameLayout profileSupportImageLayout, @NonNull ImageView profileSupportImageView) {
    this.rootView = rootView;
    this.profilePictureContainer = profilePictureContainer;
    this.profilePictureView = profilePictureView;
    this.profileStateImageLayout = profileStateImageLayout;
    this.profileStateImageView = profileStateImageView;
    this.profileSupportImageLayout = profileSupportImageLayout;
    this.profileSupportImageView = profileSupportImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfilePictureRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfilePictureRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent shape the layout params, and addView below does
    // the attaching. A null parent with attachToParent true fails at that call.
    View root = inflater.inflate(R.layout.profile_picture_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfilePictureRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, so the error names that view.
    int id;
    missingId: {
      // The cast comes before any lookup. A root of another type therefore fails with
      // ClassCastException even when all children are present, and the missing-view message is
      // never reached.
      RelativeLayout profilePictureContainer = (RelativeLayout) rootView;

      id = R.id.profile_picture_view;
      CircleImageView profilePictureView = ViewBindings.findChildViewById(rootView, id);
      if (profilePictureView == null) {
        break missingId;
      }

      id = R.id.profile_state_image_layout;
      FrameLayout profileStateImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileStateImageLayout == null) {
        break missingId;
      }

      // Each image view is looked up from the root, not from its enclosing frame, so the lookup
      // only requires it to be somewhere under rootView.
      id = R.id.profile_state_image_view;
      ImageView profileStateImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileStateImageView == null) {
        break missingId;
      }

      id = R.id.profile_support_image_layout;
      FrameLayout profileSupportImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileSupportImageLayout == null) {
        break missingId;
      }

      id = R.id.profile_support_image_view;
      ImageView profileSupportImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileSupportImageView == null) {
        break missingId;
      }

      return new ProfilePictureRowBinding((RelativeLayout) rootView, profilePictureContainer,
          profilePictureView, profileStateImageLayout, profileStateImageView,
          profileSupportImageLayout, profileSupportImageView);
    }
    // Example: if profile_state_image_layout is absent, id was last set to that id, so the message
    // names it. The state image view and the two support views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
