/*
 * Binds the toolbar layout, whose root is an AppCompat Toolbar holding a nested profile image
 * view, a title, a subtitle and a title container. inflate builds the tree and calls bind. bind
 * finds each child by id, wraps the icon view in a ProfileImageBinding, and builds the binding or
 * throws naming the first missing id. Fields are final and set once by the private constructor.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * Nested binding over the view with id toolbar_icon_layout, produced by
   * ProfileImageBinding.bind.
   */
  @NonNull
  public final ProfileImageBinding toolbarIconLayout;

  @NonNull
  public final TextView toolbarSubtitle;

  @NonNull
  public final EmojiTextView toolbarTitle;

  @NonNull
  public final LinearLayout toolbarTitleLayout;

  private ToolbarBinding(@NonNull Toolbar rootView,
      @NonNull ProfileImageBinding toolbarIconLayout, @NonNull TextView toolbarSubtitle,
      @NonNull EmojiTextView toolbarTitle, @NonNull LinearLayout toolbarTitleLayout) {
    this.rootView = rootView;
    this.toolbarIconLayout = toolbarIconLayout;
    this.toolbarSubtitle = toolbarSubtitle;
    this.toolbarTitle = toolbarTitle;
    this.toolbarTitleLayout = toolbarTitleLayout;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach false and adds afterwards, so the returned root is the Toolbar;
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.toolbar_icon_layout;
      // Found as a plain View because it is handed to ProfileImageBinding.bind rather than stored
      // directly.
      View toolbarIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIconLayout == null) {
        break missingId;
      }
      // Runs before the subtitle, title and title layout are checked, so any error raised inside
      // this call comes before those lookups.
      ProfileImageBinding binding_toolbarIconLayout = ProfileImageBinding.bind(toolbarIconLayout);

      id = R.id.toolbar_subtitle;
      TextView toolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      EmojiTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_title_layout;
      LinearLayout toolbarTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleLayout == null) {
        break missingId;
      }

      // The root must be a Toolbar or this cast throws ClassCastException.
      return new ToolbarBinding((Toolbar) rootView, binding_toolbarIconLayout, toolbarSubtitle,
          toolbarTitle, toolbarTitleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
