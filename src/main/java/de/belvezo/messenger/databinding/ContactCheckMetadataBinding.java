/*
 * Binds the contact_check_metadata layout, whose LinearLayout root must contain a CheckBox with id
 * checkBox. inflate creates the tree without attaching it, optionally adds it to the parent, and
 * passes the root to bind. bind returns the binding or throws a NullPointerException naming the
 * missing id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class ContactCheckMetadataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  private ContactCheckMetadataBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox) {
    this.rootView = rootView;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactCheckMetadataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactCheckMetadataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated LinearLayout; passing true would return
    // the parent, which bind would then search and cast instead.
    View root = inflater.inflate(R.layout.contact_check_metadata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactCheckMetadataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.checkBox;
      // findChildViewById returns null instead of throwing when no view carries the id, which is
      // what lets the null check route to the error path.
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      return new ContactCheckMetadataBinding((LinearLayout) rootView, checkBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
