/*
 * Gives typed access to the views of the profile layout: image and edit buttons, plain and emoji
 * text views, and a user image under a LinearLayout root. The inflate overloads create the tree
 * from that layout and forward it to bind. bind resolves nineteen ids one after another and builds
 * the binding only once all of them are found. Otherwise it throws with the resource name of the
 * first missing id. The root is stored twice, as rootView and as settingsLayout.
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

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

/**
 * Created only by bind through the private constructor; all fields are final and non-null
 * afterwards.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Same object as settingsLayout, and what getRoot() returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView nameEditButton;

  @NonNull
  public final EmojiTextView nameTextView;

  @NonNull
  public final ImageView nicknameEditButton;

  @NonNull
  public final ImageView nicknameImageView;

  @NonNull
  public final EmojiTextView nicknameTextView;

  @NonNull
  public final ImageView phoneImageView;

  @NonNull
  public final TextView phoneNumberTextView;

  /**
   * Not looked up: bind casts rootView into this field.
   */
  @NonNull
  public final LinearLayout settingsLayout;

  @NonNull
  public final ImageView stateEditButton;

  @NonNull
  public final ImageView stateImageView;

  @NonNull
  public final TextView stateSubLabel;

  @NonNull
  public final EmojiTextView stateTextView;

  @NonNull
  public final TextView subLabel;

  @NonNull
  public final TextView subNicknameLabel;

  @NonNull
  public final TextView subPhoneNumberLabel;

  @NonNull
  public final ImageView userImageView;

  @NonNull
  public final ImageView visibilityEditButton;

  @NonNull
  public final ImageView visibilityImageView;

  @NonNull
  public final TextView visibilitySubLabel;

  @NonNull
  public final TextView visibilityTextView;

  /**
   * Only bind calls this. The parameters include nine ImageViews, seven plain TextViews and three
   * EmojiTextViews, so the argument order in bind is the only thing that ties each view to its
   * field.
   */
  private FragmentProfileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView nameEditButton, @NonNull EmojiTextView nameTextView,
      @NonNull ImageView nicknameEditButton, @NonNull ImageView nicknameImageView,
      @NonNull EmojiTextView nicknameTextView, @NonNull ImageView phoneImageView,
      @NonNull TextView phoneNumberTextView, @NonNull LinearLayout settingsLayout,
      @NonNull ImageView stateEditButton, @NonNull ImageView stateImageView,
      @NonNull TextView stateSubLabel, @NonNull EmojiTextView stateTextView,
      @NonNull TextView subLabel, @NonNull TextView subNicknameLabel,
      @NonNull TextView subPhoneNumberLabel, @NonNull ImageView userImageView,
      @NonNull ImageView visibilityEditButton, @NonNull ImageView visibilityImageView,
      @NonNull TextView visibilitySubLabel, @NonNull TextView visibilityTextView) {
    this.rootView = rootView;
    this.nameEditButton = nameEditButton;
    this.nameTextView = nameTextView;
    this.nicknameEditButton = nicknameEditButton;
    this.nicknameImageView = nicknameImageView;
    this.nicknameTextView = nicknameTextView;
    this.phoneImageView = phoneImageView;
    this.phoneNumberTextView = phoneNumberTextView;
    this.settingsLayout = settingsLayout;
    this.stateEditButton = stateEditButton;
    this.stateImageView = stateImageView;
    this.stateSubLabel = stateSubLabel;
    this.stateTextView = stateTextView;
    this.subLabel = subLabel;
    this.subNicknameLabel = subNicknameLabel;
    this.subPhoneNumberLabel = subPhoneNumberLabel;
    this.userImageView = userImageView;
    this.visibilityEditButton = visibilityEditButton;
    this.visibilityImageView = visibilityImageView;
    this.visibilitySubLabel = visibilitySubLabel;
    this.visibilityTextView = visibilityTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root carries no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so that the inflater can generate layout params for the root, while
    // attaching is left to the check below. This way bind gets the inflated root and not parent.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, because it is cast both for settingsLayout and for the stored
   * root.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view is reported by name.
    int id;
    // Breaking out of this block skips the return and reaches the error path below with id set to
    // the failed lookup.
    missingId: {
      id = R.id.nameEditButton;
      ImageView nameEditButton = ViewBindings.findChildViewById(rootView, id);
      if (nameEditButton == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      // Typed as EmojiTextView. A view of a plainer class under this id makes the assignment throw
      // ClassCastException instead of taking the missing-view path.
      EmojiTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.nicknameEditButton;
      ImageView nicknameEditButton = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEditButton == null) {
        break missingId;
      }

      id = R.id.nicknameImageView;
      ImageView nicknameImageView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameImageView == null) {
        break missingId;
      }

      id = R.id.nicknameTextView;
      EmojiTextView nicknameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameTextView == null) {
        break missingId;
      }

      id = R.id.phoneImageView;
      ImageView phoneImageView = ViewBindings.findChildViewById(rootView, id);
      if (phoneImageView == null) {
        break missingId;
      }

      id = R.id.phoneNumberTextView;
      TextView phoneNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberTextView == null) {
        break missingId;
      }

      // No id is set here, so a later failure never reports this view.
      LinearLayout settingsLayout = (LinearLayout) rootView;

      id = R.id.stateEditButton;
      ImageView stateEditButton = ViewBindings.findChildViewById(rootView, id);
      if (stateEditButton == null) {
        break missingId;
      }

      // The resource name differs in style from the field name, and an error message for this view
      // shows state_image_view.
      id = R.id.state_image_view;
      ImageView stateImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateImageView == null) {
        break missingId;
      }

      id = R.id.stateSubLabel;
      TextView stateSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (stateSubLabel == null) {
        break missingId;
      }

      id = R.id.stateTextView;
      EmojiTextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      id = R.id.subLabel;
      TextView subLabel = ViewBindings.findChildViewById(rootView, id);
      if (subLabel == null) {
        break missingId;
      }

      id = R.id.subNicknameLabel;
      TextView subNicknameLabel = ViewBindings.findChildViewById(rootView, id);
      if (subNicknameLabel == null) {
        break missingId;
      }

      id = R.id.subPhoneNumberLabel;
      TextView subPhoneNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (subPhoneNumberLabel == null) {
        break missingId;
      }

      id = R.id.userImageView;
      ImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      id = R.id.visibilityEditButton;
      ImageView visibilityEditButton = ViewBindings.findChildViewById(rootView, id);
      if (visibilityEditButton == null) {
        break missingId;
      }

      id = R.id.visibilityImageView;
      ImageView visibilityImageView = ViewBindings.findChildViewById(rootView, id);
      if (visibilityImageView == null) {
        break missingId;
      }

      id = R.id.visibilitySubLabel;
      TextView visibilitySubLabel = ViewBindings.findChildViewById(rootView, id);
      if (visibilitySubLabel == null) {
        break missingId;
      }

      id = R.id.visibilityTextView;
      TextView visibilityTextView = ViewBindings.findChildViewById(rootView, id);
      if (visibilityTextView == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned non-null.
      return new FragmentProfileBinding((LinearLayout) rootView, nameEditButton, nameTextView,
          nicknameEditButton, nicknameImageView, nicknameTextView, phoneImageView, phoneNumberTextView,
          settingsLayout, stateEditButton, stateImageView, stateSubLabel, stateTextView, subLabel,
          subNicknameLabel, subPhoneNumberLabel, userImageView, visibilityEditButton,
          visibilityImageView, visibilitySubLabel, visibilityTextView);
    }
    // Resolves the id to a package:type/name string. For example, a missing subLabel gives a
    // message ending in id/subLabel.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces a mismatch between layout and binding immediately at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
