/*
 * Binds the activity_edit layout: a LinearLayout root with a text input layout, an emoji-capable
 * edit text, an emoji button, a container for a fragment and an included toolbar. inflate produces
 * the hierarchy and calls bind, which resolves the children one by one. The root itself is exposed
 * twice, through getRoot and through editLayout, and the toolbar is wrapped in a nested
 * ToolbarBinding. Any missing child aborts binding with an exception naming its id.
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

public final class ActivityEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout editInputLayout;

  /**
   * Same object as rootView; it is the root cast, not a separate child.
   */
  @NonNull
  public final LinearLayout editLayout;

  @NonNull
  public final EmojiEditText editText;

  @NonNull
  public final ImageView emojiButton;

  /**
   * Holds the FragmentContainerView; this class only exposes it and does not place any fragment in
   * it.
   */
  @NonNull
  public final FragmentContainerView emojiKeyboardFragmentContainer;

  /**
   * Resolved under the id linearLayout2, which is looked up after the emoji views.
   */
  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout editInputLayout, @NonNull LinearLayout editLayout,
      @NonNull EmojiEditText editText, @NonNull ImageView emojiButton,
      @NonNull FragmentContainerView emojiKeyboardFragmentContainer,
      @NonNull LinearLayout linearLayout2, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.editInputLayout = editInputLayout;
    this.editLayout = editLayout;
    this.editText = editText;
    this.emojiButton = emojiButton;
    this.emojiKeyboardFragmentContainer = emojiKeyboardFragmentContainer;
    this.linearLayout2 = linearLayout2;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand only when attachToParent is true;
    // passing a parent still gives the root matching layout parameters.
    View root = inflater.inflate(R.layout.activity_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // A break leaves id at the value of the last lookup tried, which is what the message after the
    // block reports.
    missingId: {
      id = R.id.edit_input_layout;
      TextInputLayout editInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editInputLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up because findChildViewById only searches below it.
      // This cast sits between lookups but assigns no id, so it never changes which view a later
      // failure names. A non-LinearLayout root throws ClassCastException here.
      LinearLayout editLayout = (LinearLayout) rootView;

      id = R.id.edit_text;
      EmojiEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.emoji_button;
      ImageView emojiButton = ViewBindings.findChildViewById(rootView, id);
      if (emojiButton == null) {
        break missingId;
      }

      id = R.id.emoji_keyboard_fragment_container;
      // Must be found like any other child; a layout without this container fails binding even if
      // the emoji feature is unused.
      FragmentContainerView emojiKeyboardFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (emojiKeyboardFragmentContainer == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after a non-null toolbar view was found, turning it into a nested binding.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityEditBinding((LinearLayout) rootView, editInputLayout, editLayout, editText,
          emojiButton, emojiKeyboardFragmentContainer, linearLayout2, binding_toolbar);
    }
    // The exception type is NullPointerException, so callers catching it cannot tell a missing
    // view from other null failures by type alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
