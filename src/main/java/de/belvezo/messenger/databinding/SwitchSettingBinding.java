/*
 * Binds the switch_setting layout: a title text, a hint text and a SwitchCompat in a
 * RelativeLayout root. inflate creates the tree and delegates to bind. bind finds each child by id
 * in order, hint, switch, then title, and builds the binding or throws naming the first id that
 * was not found.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class SwitchSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView hintTextView;

  /**
   * Holds the toggle; assigned only if the view under switchView is a SwitchCompat, otherwise bind
   * throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final TextView textView;

  private SwitchSettingBinding(@NonNull RelativeLayout rootView, @NonNull TextView hintTextView,
      @NonNull SwitchCompat switchView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.hintTextView = hintTextView;
    this.switchView = switchView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens after inflation with attach false, so the root is returned either way;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.switch_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchSettingBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.hintTextView;
      TextView hintTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
        break missingId;
      }

      id = R.id.switchView;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new SwitchSettingBinding((RelativeLayout) rootView, hintTextView, switchView,
          textView);
    }
    // The thrown message carries the resource name of the first missing id, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
