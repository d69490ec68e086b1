/*
 * Binds the row_state layout: a check image, an edit button and a text, all inside a
 * RelativeLayout root. inflate builds the tree and passes it to bind. bind looks up three children
 * by id and reuses the root as stateRow, then constructs the binding or throws with the name of
 * the first missing id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class RowStateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final ImageView editStateButton;

  /**
   * Same object as the private root; exposed under this name because the root itself is the state
   * row.
   */
  @NonNull
  public final RelativeLayout stateRow;

  @NonNull
  public final EmojiTextView stateText;

  private RowStateBinding(@NonNull RelativeLayout rootView, @NonNull ImageView checkImage,
      @NonNull ImageView editStateButton, @NonNull RelativeLayout stateRow,
      @NonNull EmojiTextView stateText) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.editStateButton = editStateButton;
    this.stateRow = stateRow;
    this.stateText = stateText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adds the view to parent only after inflating with attach false, so the returned binding
    // wraps the row and not the parent; a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.row_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowStateBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.checkImage;
      ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.editStateButton;
      ImageView editStateButton = ViewBindings.findChildViewById(rootView, id);
      if (editStateButton == null) {
        break missingId;
      }

      // No lookup for this field: the root is reused. A root of another type throws
      // ClassCastException here, before stateText is checked.
      RelativeLayout stateRow = (RelativeLayout) rootView;

      id = R.id.stateText;
      EmojiTextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      return new RowStateBinding((RelativeLayout) rootView, checkImage, editStateButton, stateRow,
          stateText);
    }
    // id holds the first missing id; if checkImage and stateText are both absent, the message
    // names checkImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
