/*
 * Holds typed references to the views of the media_deleted_hint layout, built either by inflating
 * that layout or by binding a view tree that is already inflated. Both inflate overloads end in
 * bind, which looks up each required child, checks that it is present and passes them all to the
 * private constructor, so an instance exists only when every view was found.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class MediaDeletedHintBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView errorImageView;

  /**
   * This is the same object as the root view, because bind casts the root to CardView both for
   * this field and for rootView.
   */
  @NonNull
  public final CardView mediaDeletedHint;

  @NonNull
  public final TextView mediaDeletedTextView;

  private MediaDeletedHintBinding(@NonNull CardView rootView, @NonNull ImageView errorImageView,
      @NonNull CardView mediaDeletedHint, @NonNull TextView mediaDeletedTextView) {
    this.rootView = rootView;
    this.errorImageView = errorImageView;
    this.mediaDeletedHint = mediaDeletedHint;
    this.mediaDeletedTextView = mediaDeletedTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaDeletedHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaDeletedHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it. The addView step
    // below does the attaching, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.media_deleted_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaDeletedHintBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, so the error names that view.
    int id;
    missingId: {
      id = R.id.error_image_view;
      ImageView errorImageView = ViewBindings.findChildViewById(rootView, id);
      if (errorImageView == null) {
        break missingId;
      }

      // The cast follows the first lookup, so a root that is not a CardView fails with
      // ClassCastException only when error_image_view exists.
      CardView mediaDeletedHint = (CardView) rootView;

      id = R.id.media_deleted_text_view;
      TextView mediaDeletedTextView = ViewBindings.findChildViewById(rootView, id);
      if (mediaDeletedTextView == null) {
        break missingId;
      }

      return new MediaDeletedHintBinding((CardView) rootView, errorImageView, mediaDeletedHint,
          mediaDeletedTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
