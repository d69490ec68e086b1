/*
 * Holds typed references to the views of the row_image_video layout: bubble and content
 * containers, a ShapeableImageView with a play icon, camera and state icons, an uncompressed icon,
 * a comment text, and two footer cards, one holding a duration text and one a timestamp. inflate
 * builds the tree from the layout and hands it to bind. bind resolves each child by id in a fixed
 * order and throws on the first that is absent, so no binding ever holds a null view. The root
 * FrameLayout also serves as imageLayout, giving it two references.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class RowImageVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout bubbleCard;

  @NonNull
  public final LinearLayout bubbleLayout;

  @NonNull
  public final ImageView cameraImageView;

  @NonNull
  public final EmojiTextView commentTextView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final FrameLayout groupHeaderContainer;

  @NonNull
  public final ConstraintLayout imageContent;

  /**
   * Refers to the same FrameLayout as rootView; bind assigns it by casting the root, not by
   * looking up an id.
   */
  @NonNull
  public final FrameLayout imageLayout;

  /**
   * Typed as ShapeableImageView, so the layout's image_view must be that widget or a subclass of
   * it.
   */
  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final ImageView playImageView;

  @NonNull
  public final ImageView stateImageView;

  @NonNull
  public final CardView timestampFooter;

  @NonNull
  public final TextView timestampTextView;

  @NonNull
  public final ImageView uncompressed;

  /**
   * Looked up last in bind, so a layout missing only this card fails after sixteen lookups
   * succeed.
   */
  @NonNull
  public final CardView videoMetadataFooter;

  private RowImageVideoBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout bubbleCard,
      @NonNull LinearLayout bubbleLayout, @NonNull ImageView cameraImageView,
      @NonNull EmojiTextView commentTextView, @NonNull LinearLayout contentLayout,
      @NonNull TextView durationTextView, @NonNull FrameLayout groupHeaderContainer,
      @NonNull ConstraintLayout imageContent, @NonNull FrameLayout imageLayout,
      @NonNull ShapeableImageView imageView, @NonNull ImageView playImageView,
      @NonNull ImageView stateImageView, @NonNull CardView timestampFooter,
      @NonNull TextView timestampTextView, @NonNull ImageView uncompressed,
      @NonNull CardView videoMetadataFooter) {
    this.rootView = rootView;
    this.bubbleCard = bubbleCard;
    this.bubbleLayout = bubbleLayout;
    this.cameraImageView = cameraImageView;
    this.commentTextView = commentTextView;
    this.contentLayout = contentLayout;
    this.durationTextView = durationTextView;
    this.groupHeaderContainer = groupHeaderContainer;
    this.imageContent = imageContent;
    this.imageLayout = imageLayout;
    this.imageView = imageView;
    this.playImageView = playImageView;
    this.stateImageView = stateImageView;
    this.timestampFooter = timestampFooter;
    this.timestampTextView = timestampTextView;
    this.uncompressed = uncompressed;
    this.videoMetadataFooter = videoMetadataFooter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowImageVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowImageVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses the parent only for layout params; attaching is left to addView below, so
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.row_image_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowImageVideoBinding bind(@NonNull View rootView) {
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

      id = R.id.cameraImageView;
      ImageView cameraImageView = ViewBindings.findChildViewById(rootView, id);
      if (cameraImageView == null) {
        break missingId;
      }

      id = R.id.comment_text_view;
      EmojiTextView commentTextView = ViewBindings.findChildViewById(rootView, id);
      if (commentTextView == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.duration_text_view;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.group_header_container;
      FrameLayout groupHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupHeaderContainer == null) {
        break missingId;
      }

      id = R.id.image_content;
      ConstraintLayout imageContent = ViewBindings.findChildViewById(rootView, id);
      if (imageContent == null) {
        break missingId;
      }

      // imageLayout is the root itself, so it needs no lookup and id stays at image_content; a
      // root that is not a FrameLayout throws ClassCastException here, before the remaining
      // lookups run.
      FrameLayout imageLayout = (FrameLayout) rootView;

      id = R.id.image_view;
      // If image_view exists but is not a ShapeableImageView, this assignment throws
      // ClassCastException instead of reporting a missing view.
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.play_image_view;
      ImageView playImageView = ViewBindings.findChildViewById(rootView, id);
      if (playImageView == null) {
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

      id = R.id.uncompressed;
      ImageView uncompressed = ViewBindings.findChildViewById(rootView, id);
      if (uncompressed == null) {
        break missingId;
      }

      id = R.id.video_metadata_footer;
      CardView videoMetadataFooter = ViewBindings.findChildViewById(rootView, id);
      if (videoMetadataFooter == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast here cannot fail, because the
      // imageLayout cast already passed.
      return new RowImageVideoBinding((FrameLayout) rootView, bubbleCard, bubbleLayout,
          cameraImageView, commentTextView, contentLayout, durationTextView, groupHeaderContainer,
          imageContent, imageLayout, imageView, playImageView, stateImageView, timestampFooter,
          timestampTextView, uncompressed, videoMetadataFooter);
    }
    // id is the first id whose lookup returned null, since each failure breaks out at once;
    // getResourceName turns it into the readable name used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
