/*
 * Binds the dialog_switch layout, a LinearLayout root that must contain a SwitchCompat with id
 * switch_compat. inflate builds the tree, attaches it to the parent only when asked, and passes
 * the root to bind. bind returns the binding or throws a NullPointerException naming the missing
 * id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class DialogSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An androidx SwitchCompat, so binding requires the layout to use that class or a subclass for
   * switch_compat.
   */
  @NonNull
  public final SwitchCompat switchCompat;

  private DialogSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat switchCompat) {
    this.rootView = rootView;
    this.switchCompat = switchCompat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSwitchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.switch_compat;
      SwitchCompat switchCompat = ViewBindings.findChildViewById(rootView, id);
      if (switchCompat == null) {
        break missingId;
      }

      return new DialogSwitchBinding((LinearLayout) rootView, switchCompat);
    }
    // Reached only by the break above; with a single lookup, id here is always R.id.switch_compat.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
