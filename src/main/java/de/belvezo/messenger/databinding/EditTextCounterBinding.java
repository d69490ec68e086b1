/*
 * Gives typed access to a layout that pairs a text field with a counter label. inflate creates the
 * view tree and passes it to bind. bind finds the EditText and the TextView under the
 * RelativeLayout root and builds the binding through the private constructor, so both fields are
 * always set.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class EditTextCounterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView textCounter;

  private EditTextCounterBinding(@NonNull RelativeLayout rootView, @NonNull EditText editText,
      @NonNull TextView textCounter) {
    this.rootView = rootView;
    this.editText = editText;
    this.textCounter = textCounter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextCounterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here; attaching is done below by addView, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.edit_text_counter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextCounterBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, reports its id.
    int id;
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.textCounter;
      TextView textCounter = ViewBindings.findChildViewById(rootView, id);
      if (textCounter == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a layout whose top element isn't a RelativeLayout
      // throws ClassCastException instead of the missing-view error.
      return new EditTextCounterBinding((RelativeLayout) rootView, editText, textCounter);
    }
    // Reports whichever id was set last, the first one findChildViewById failed to find, as a
    // readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
