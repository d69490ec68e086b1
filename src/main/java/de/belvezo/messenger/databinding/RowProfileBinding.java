/*
 * Binds the row_profile layout: the root RelativeLayout plus the chat name text, an inner
 * RelativeLayout, the metadata container and the metadata text. inflate creates the view tree and
 * hands it to bind. bind finds the four children by id in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. The fields are final and set only by
 * the private constructor.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class RowProfileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EmojiTextView chatNameText;

  /**
   * Typed RelativeLayout; the view with id linearLayout must be a RelativeLayout or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout linearLayout;

  @NonNull
  public final FrameLayout metadataContainer;

  @NonNull
  public final EmojiTextView metadataText;

  private RowProfileBinding(@NonNull RelativeLayout rootView, @NonNull EmojiTextView chatNameText,
      @NonNull RelativeLayout linearLayout, @NonNull FrameLayout metadataContainer,
      @NonNull EmojiTextView metadataText) {
    this.rootView = rootView;
    this.chatNameText = chatNameText;
    this.linearLayout = linearLayout;
    this.metadataContainer = metadataContainer;
    this.metadataText = metadataText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached after inflation rather than by the inflater, so the result is the row
    // root; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.row_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in this order, so when several views are missing only the earliest one is
      // reported.
      id = R.id.chatNameText;
      EmojiTextView chatNameText = ViewBindings.findChildViewById(rootView, id);
      if (chatNameText == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      RelativeLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.metadataContainer;
      FrameLayout metadataContainer = ViewBindings.findChildViewById(rootView, id);
      if (metadataContainer == null) {
        break missingId;
      }

      id = R.id.metadataText;
      EmojiTextView metadataText = ViewBindings.findChildViewById(rootView, id);
      if (metadataText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new RowProfileBinding((RelativeLayout) rootView, chatNameText, linearLayout,
          metadataContainer, metadataText);
    }
    // getResourceName turns the numeric id into its full resource name for the message; for an id
    // it cannot resolve it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
