/*
 * Wraps the registry screen layout and gives typed, non-null access to its name field, emoji
 * button, user image and visibility views. A caller either calls inflate, which builds the layout
 * and then hands its root to bind, or calls bind directly on a root it already has. bind looks up
 * each required view in a fixed order and fails at the first one it cannot find. Every reference
 * is final and is set once, in the private constructor, so a binding never points at a view
 * outside the root it was built from.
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

import com.google.android.material.textfield.TextInputLayout;
import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;

public final class FragmentRegistryBinding implements ViewBinding {
  /**
   * The same LinearLayout object as registryLayout: bind passes the root view to the constructor
   * in both positions.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmojiEditText chatNameText;

  @NonNull
  public final ImageView emojiButton;

  @NonNull
  public final TextInputLayout nameLayout;

  /**
   * This is the root view itself, not a child found by id, so it is always present once bind
   * succeeds.
   */
  @NonNull
  public final LinearLayout registryLayout;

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

  private FragmentRegistryBinding(@NonNull LinearLayout rootView,
      @NonNull EmojiEditText chatNameText, @NonNull ImageView emojiButton,
      @NonNull TextInputLayout nameLayout, @NonNull LinearLayout registryLayout,
      @NonNull ImageView userImageView, @NonNull ImageView visibilityEditButton,
      @NonNull ImageView visibilityImageView, @NonNull TextView visibilitySubLabel,
      @NonNull TextView visibilityTextView) {
    this.rootView = rootView;
    this.chatNameText = chatNameText;
    this.emojiButton = emojiButton;
    this.nameLayout = nameLayout;
    this.registryLayout = registryLayout;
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
  public static FragmentRegistryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup from which to build layout params for the
    // root, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the root's layout attributes become matching layout
    // params. attachToRoot stays false so that inflate returns the layout root rather than the
    // parent, which bind needs. Attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_registry, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Each step stores the id before searching, so after a break id still holds the first missing
    // view's id. Views later in the order are never checked.
    missingId: {
      id = R.id.chatNameText;
      EmojiEditText chatNameText = ViewBindings.findChildViewById(rootView, id);
      if (chatNameText == null) {
        break missingId;
      }

      id = R.id.emoji_button;
      ImageView emojiButton = ViewBindings.findChildViewById(rootView, id);
      if (emojiButton == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      // The root is cast and not searched, so no id is set here. A root that is not a LinearLayout
      // fails with a ClassCastException, not the missing-view error.
      LinearLayout registryLayout = (LinearLayout) rootView;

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

      return new FragmentRegistryBinding((LinearLayout) rootView, chatNameText, emojiButton,
          nameLayout, registryLayout, userImageView, visibilityEditButton, visibilityImageView,
          visibilitySubLabel, visibilityTextView);
    }
    // Example: if emoji_button is absent, id is still R.id.emoji_button. getResourceName gives its
    // package:type/entry form ending in id/emoji_button, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
