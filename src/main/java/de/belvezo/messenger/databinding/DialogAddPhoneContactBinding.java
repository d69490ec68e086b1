/*
 * Binds the dialog_add_phone_contact layout, a LinearLayout root containing an EditText with id
 * displayNameText. inflate builds the tree and defers to bind, which either returns the binding or
 * throws a NullPointerException whose message carries the full resource name of the missing id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class DialogAddPhoneContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText displayNameText;

  private DialogAddPhoneContactBinding(@NonNull LinearLayout rootView,
      @NonNull EditText displayNameText) {
    this.rootView = rootView;
    this.displayNameText = displayNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddPhoneContactBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout parameters from the XML are not applied, because
    // LayoutInflater needs a parent to create them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddPhoneContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_add_phone_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddPhoneContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.displayNameText;
      EditText displayNameText = ViewBindings.findChildViewById(rootView, id);
      if (displayNameText == null) {
        break missingId;
      }

      // The cast to LinearLayout assumes the layout's root type; any other root type throws
      // ClassCastException here.
      return new DialogAddPhoneContactBinding((LinearLayout) rootView, displayNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
