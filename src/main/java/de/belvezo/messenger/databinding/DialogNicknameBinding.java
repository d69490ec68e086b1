/*
 * Binds the dialog_nickname layout, whose ScrollView root holds five EmojiTextViews, two Buttons,
 * a ShapeableImageView and an included you-badge layout. inflate creates the tree and defers to
 * bind, which looks the nine children up one at a time in alphabetical order of their ids and
 * stops at the first one that is absent. The included layout is wrapped in a YouBadgeBinding so
 * its inner views are reached through youBadgeLayout. A built binding therefore holds no null
 * fields, and a missing view shows up as a NullPointerException naming its id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class DialogNicknameBinding implements ViewBinding {
  /**
   * Typed as ScrollView so getRoot returns it without a cast; bind casts the root only after every
   * lookup succeeds.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EmojiTextView changeInfoTextView;

  @NonNull
  public final Button changeNicknameButton;

  @NonNull
  public final EmojiTextView descriptionTextView;

  @NonNull
  public final Button laterButton;

  @NonNull
  public final EmojiTextView nicknameTextView;

  @NonNull
  public final ShapeableImageView profileImageView;

  @NonNull
  public final EmojiTextView titleTextView;

  @NonNull
  public final EmojiTextView visibilityInfoTextView;

  /**
   * A nested binding rather than a view; it comes from YouBadgeBinding.bind applied to the view
   * found under you_badge_layout.
   */
  @NonNull
  public final YouBadgeBinding youBadgeLayout;

  private DialogNicknameBinding(@NonNull ScrollView rootView,
      @NonNull EmojiTextView changeInfoTextView, @NonNull Button changeNicknameButton,
      @NonNull EmojiTextView descriptionTextView, @NonNull Button laterButton,
      @NonNull EmojiTextView nicknameTextView, @NonNull ShapeableImageView profileImageView,
      @NonNull EmojiTextView titleTextView, @NonNull EmojiTextView visibilityInfoTextView,
      @NonNull YouBadgeBinding youBadgeLayout) {
    this.rootView = rootView;
    this.changeInfoTextView = changeInfoTextView;
    this.changeNicknameButton = changeNicknameButton;
    this.descriptionTextView = descriptionTextView;
    this.laterButton = laterButton;
    this.nicknameTextView = nicknameTextView;
    this.profileImageView = profileImageView;
    this.titleTextView = titleTextView;
    this.visibilityInfoTextView = visibilityInfoTextView;
    this.youBadgeLayout = youBadgeLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root is neither attached nor given layout parameters from a container.
   */
  @NonNull
  public static DialogNicknameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_nickname, parent, false);
    // attachToParent true with a null parent throws NullPointerException here, because parent is
    // used without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNicknameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup overwrites id before searching, which is what lets the error path below report
      // the view that was not found. For example, if the first six are found and title_text_view
      // is not, id is R.id.title_text_view.
      id = R.id.change_info_text_view;
      EmojiTextView changeInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (changeInfoTextView == null) {
        break missingId;
      }

      id = R.id.change_nickname_button;
      Button changeNicknameButton = ViewBindings.findChildViewById(rootView, id);
      if (changeNicknameButton == null) {
        break missingId;
      }

      id = R.id.description_text_view;
      EmojiTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.later_button;
      Button laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.nickname_text_view;
      EmojiTextView nicknameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameTextView == null) {
        break missingId;
      }

      id = R.id.profile_image_view;
      ShapeableImageView profileImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      EmojiTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.visibility_info_text_view;
      EmojiTextView visibilityInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (visibilityInfoTextView == null) {
        break missingId;
      }

      id = R.id.you_badge_layout;
      // Found as a plain View and checked for null first, so a missing include is reported under
      // you_badge_layout by this method before YouBadgeBinding.bind runs.
      View youBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (youBadgeLayout == null) {
        break missingId;
      }
      YouBadgeBinding binding_youBadgeLayout = YouBadgeBinding.bind(youBadgeLayout);

      // The ScrollView cast runs after every lookup, so a root of a different type surfaces as
      // ClassCastException only when all nine children exist.
      return new DialogNicknameBinding((ScrollView) rootView, changeInfoTextView,
          changeNicknameButton, descriptionTextView, laterButton, nicknameTextView,
          profileImageView, titleTextView, visibilityInfoTextView, binding_youBadgeLayout);
    }
    // For example, "de.belvezo.messenger:id/later_button" when the later button is the first view
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
