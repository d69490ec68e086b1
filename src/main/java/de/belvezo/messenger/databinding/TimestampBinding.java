/*
 * Binds the timestamp layout, a LinearLayout holding a state icon and a time text.
 * RowMessageTextBinding.bind also calls bind on a view found inside its own tree, so a missing
 * child here makes that outer bind fail too. bind checks the two ids in order and returns the
 * binding or throws with the first missing id.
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

import de.belvezo.messenger.R;

public final class TimestampBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView stateImageView;

  @NonNull
  public final TextView timestampTextView;

  private TimestampBinding(@NonNull LinearLayout rootView, @NonNull ImageView stateImageView,
      @NonNull TextView timestampTextView) {
    this.rootView = rootView;
    this.stateImageView = stateImageView;
    this.timestampTextView = timestampTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimestampBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimestampBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds afterwards, so the returned root is the timestamp view
    // itself; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.timestamp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimestampBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first: if both children are missing, the error names state_image_view.
      id = R.id.state_image_view;
      ImageView stateImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateImageView == null) {
        break missingId;
      }

      id = R.id.timestamp_text_view;
      TextView timestampTextView = ViewBindings.findChildViewById(rootView, id);
      if (timestampTextView == null) {
        break missingId;
      }

      return new TimestampBinding((LinearLayout) rootView, stateImageView, timestampTextView);
    }
    // Reached only after a break; getResourceName turns the id into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
