/*
 * Holds typed references to the views of the row_gif layout: the bubble and content containers, a
 * card wrapping a GifImageView, a play label, state and uncompressed icons, and a timestamp footer
 * card with its text. inflate builds the tree from the layout and passes it to bind. bind resolves
 * each child by id in a fixed order, fails on the first missing one, and only then constructs the
 * binding. The root FrameLayout is also exposed as imageLayout, so it is reached through two
 * fields.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

import pl.droidsonroids.gif.GifImageView;

public final class RowGifBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout bubbleCard;

  @NonNull
  public final LinearLayout bubbleLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout groupHeaderContainer;

  @NonNull
  public final CardView imageCard;

  @NonNull
  public final ConstraintLayout imageContent;

  /**
   * Same object as the root view, set by casting rootView in bind.
   */
  @NonNull
  public final FrameLayout imageLayout;

  /**
   * Declared as GifImageView, so the layout's image_view must be that widget for the binding to
   * hold it under this type.
   */
  @NonNull
  public final GifImageView imageView;

  @NonNull
  public final TextView playView;

  @NonNull
  public final ImageView stateImageView;

  @NonNull
  public final CardView timestampFooter;

  @NonNull
  public final TextView timestampTextView;

  @NonNull
  public final ImageView uncompressed;

  private RowGifBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout bubbleCard,
      @NonNull LinearLayout bubbleLayout, @NonNull LinearLayout contentLayout,
      @NonNull FrameLayout groupHeaderContainer, @NonNull CardView imageCard,
      @NonNull ConstraintLayout imageContent, @NonNull FrameLayout imageLayout,
      @NonNull GifImageView imageView, @NonNull TextView playView, @NonNull ImageView stateImageView,
      @NonNull CardView timestampFooter, @NonNull TextView timestampTextView,
      @NonNull ImageView uncompressed) {
    this.rootView = rootView;
    this.bubbleCard = bubbleCard;
    this.bubbleLayout = bubbleLayout;
    this.contentLayout = contentLayout;
    this.groupHeaderContainer = groupHeaderContainer;
    this.imageCard = imageCard;
    this.imageContent = imageContent;
    this.imageLayout = imageLayout;
    this.imageView = imageView;
    this.playView = playView;
    this.stateImageView = stateImageView;
    this.timestampFooter = timestampFooter;
    this.timestampTextView = timestampTextView;
    this.uncompressed = uncompressed;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowGifBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowGifBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false keeps the parent's layout params but leaves attaching to
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_gif, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowGifBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bubble_card;
      RelativeLayout bubbleCard = ViewBindings.findChildViewById(rootView, id);
      if (bubbleCard == null) {
        break missingId;
      }

      id = R.id.bubble_layout;
      LinearLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.group_header_container;
      FrameLayout groupHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupHeaderContainer == null) {
        break missingId;
      }

      id = R.id.image_card;
      CardView imageCard = ViewBindings.findChildViewById(rootView, id);
      if (imageCard == null) {
        break missingId;
      }

      id = R.id.image_content;
      ConstraintLayout imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      // imageLayout is the root itself, taken by a cast rather than a lookup, so id stays at
      // image_content here; a root that is not a FrameLayout throws ClassCastException at this
      // step, after six lookups and before the remaining six.
      FrameLayout imageLayout = (FrameLayout) rootView;

      id = R.id.image_view;
      // Assigning the looked-up view to a GifImageView variable throws ClassCastException if
      // image_view is a different widget, rather than producing the missing-view error.
      GifImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.play_view;
      TextView playView = ViewBindings.findChildViewById(rootView, id);
      if (playView == null) {
        break missingId;
      }

      id = R.id.state_image_view;
      ImageView stateImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateImageView == null) {
        break missingId;
      }

      id = R.id.timestamp_footer;
      CardView timestampFooter = ViewBindings.findChildViewById(rootView, id);
      if (timestampFooter == null) {
        break missingId;
      }

      id = R.id.timestamp_text_view;
      TextView timestampTextView = ViewBindings.findChildViewById(rootView, id);
      if (timestampTextView == null) {
        break missingId;
      }

      // Last of the twelve id lookups; reaching the return below means every required child was
      // found.
      id = R.id.uncompressed;
      ImageView uncompressed = ViewBindings.findChildViewById(rootView, id);
      if (uncompressed == null) {
        break missingId;
      }

      // The root cast repeats the one made for imageLayout and so cannot fail at this point.
      return new RowGifBinding((FrameLayout) rootView, bubbleCard, bubbleLayout, contentLayout,
          groupHeaderContainer, imageCard, imageContent, imageLayout, imageView, playView,
          stateImageView, timestampFooter, timestampTextView, uncompressed);
    }
    // Only a null lookup leaves the labeled block, and id then names that view; for example, a
    // layout without play_view fails after seven successful lookups and reports play_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
