/*
 * Wraps the profile_image layout in an object with one final field per required view: the
 * background, profile, state and support images, the sub-image frame and the root RelativeLayout.
 * The inflate overloads build the view tree and then defer to bind, so both ways of getting an
 * instance go through the same lookups and checks. Any absent child ends in a NullPointerException
 * that names its id.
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

public final class ProfileImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImageView;

  @NonNull
  public final CircleImageView profileImage;

  /**
   * This refers to the root itself. bind fills it by casting rootView, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final RelativeLayout profileLayout;

  @NonNull
  public final ImageView stateImageView;

  @NonNull
  public final FrameLayout subImageLayout;

  @NonNull
  public final ImageView supportImageLayout;

  private ProfileImageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImageView, @NonNull CircleImageView profileImage,
      @NonNull RelativeLayout profileLayout, @NonNull ImageView stateImageView,
      @NonNull FrameLayout subImageLayout, @NonNull ImageView supportImageLayout) {
    this.rootView = rootView;
    this.backgroundImageView = backgroundImageView;
    this.profileImage = profileImage;
    this.profileLayout = profileLayout;
    this.stateImageView = stateImageView;
    this.subImageLayout = subImageLayout;
    this.supportImageLayout = supportImageLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from adding the view, while the parent still supplies
    // layout params. The addView below attaches the view only when asked, and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.profile_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileImageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, so the error names that view.
    int id;
    // The lookups run in the fixed order below and stop at the first absent view, so only that
    // view is reported even when several are missing.
    missingId: {
      id = R.id.backgroundImageView;
      ImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.profileImage;
      CircleImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      // The cast happens after two lookups. A root that is not a RelativeLayout throws
      // ClassCastException only if backgroundImageView and profileImage were both found; otherwise
      // the missing-view error comes first.
      RelativeLayout profileLayout = (RelativeLayout) rootView;

      id = R.id.state_image_view;
      ImageView stateImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateImageView == null) {
        break missingId;
      }

      id = R.id.subImageLayout;
      FrameLayout subImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (subImageLayout == null) {
        break missingId;
      }

      id = R.id.supportImageLayout;
      ImageView supportImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (supportImageLayout == null) {
        break missingId;
      }

      return new ProfileImageBinding((RelativeLayout) rootView, backgroundImageView, profileImage,
          profileLayout, stateImageView, subImageLayout, supportImageLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
