/*
 * Connects the views of the fragment_group layout to typed fields. inflate ends in bind, which
 * resolves four child views by id, wraps the one under publicly_layout in a SwitchSettingBinding,
 * and takes groupLayout from the root itself. The private constructor runs only when every lookup
 * succeeded, so all fields are non-null and fixed for the object's life.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;

public final class FragmentGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView emojiButton;

  @NonNull
  public final FragmentContainerView emojiKeyboardFragmentContainer;

  /**
   * Same object as the root returned by getRoot, exposed under a second name.
   */
  @NonNull
  public final LinearLayout groupLayout;

  @NonNull
  public final SwitchSettingBinding publiclyLayout;

  @NonNull
  public final TextInputLayout subjectLayout;

  @NonNull
  public final EmojiEditText subjectTextView;

  private FragmentGroupBinding(@NonNull LinearLayout rootView, @NonNull ImageView emojiButton,
      @NonNull FragmentContainerView emojiKeyboardFragmentContainer,
      @NonNull LinearLayout groupLayout, @NonNull SwitchSettingBinding publiclyLayout,
      @NonNull TextInputLayout subjectLayout, @NonNull EmojiEditText subjectTextView) {
    this.rootView = rootView;
    this.emojiButton = emojiButton;
    this.emojiKeyboardFragmentContainer = emojiKeyboardFragmentContainer;
    this.groupLayout = groupLayout;
    this.publiclyLayout = publiclyLayout;
    this.subjectLayout = subjectLayout;
    this.subjectTextView = subjectTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the result is the layout root. A parent only supplies layout
    // params, and attachToParent requires it to be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.emojiButton;
      ImageView emojiButton = ViewBindings.findChildViewById(rootView, id);
      if (emojiButton == null) {
        break missingId;
      }

      id = R.id.emoji_keyboard_fragment_container;
      FragmentContainerView emojiKeyboardFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (emojiKeyboardFragmentContainer == null) {
        break missingId;
      }

      // groupLayout is the root view, so it is cast rather than searched and has no missing-id
      // check. The cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout groupLayout = (LinearLayout) rootView;

      id = R.id.publicly_layout;
      View publiclyLayout = ViewBindings.findChildViewById(rootView, id);
      if (publiclyLayout == null) {
        break missingId;
      }
      // Stored as a SwitchSettingBinding, so the field holds this wrapper rather than the raw view
      // found here.
      SwitchSettingBinding binding_publiclyLayout = SwitchSettingBinding.bind(publiclyLayout);

      id = R.id.subjectLayout;
      TextInputLayout subjectLayout = ViewBindings.findChildViewById(rootView, id);
      if (subjectLayout == null) {
        break missingId;
      }

      id = R.id.subjectTextView;
      EmojiEditText subjectTextView = ViewBindings.findChildViewById(rootView, id);
      if (subjectTextView == null) {
        break missingId;
      }

      // groupLayout and the root argument are the same LinearLayout reference.
      return new FragmentGroupBinding((LinearLayout) rootView, emojiButton,
          emojiKeyboardFragmentContainer, groupLayout, binding_publiclyLayout, subjectLayout,
          subjectTextView);
    }
    // id names the first failed lookup in order, e.g. R.id.subjectTextView when only it is absent,
    // giving a message ending in id/subjectTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
