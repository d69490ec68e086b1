/*
 * Holds typed references to the views of the row_document layout: the bubble and content
 * containers, file name and size texts, an image, a footer, a group header slot, and nested
 * bindings for the media-deleted hint and the timestamp. inflate builds the view tree and hands it
 * to bind. bind looks up the children one id at a time and stops at the first one it cannot find,
 * then passes everything to the private constructor. The root view does double duty as
 * documentLayout, so the binding has no separate lookup for it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class RowDocumentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout bubbleCard;

  @NonNull
  public final LinearLayout bubbleLayout;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Refers to the same FrameLayout as rootView, so getRoot and this field return one object.
   */
  @NonNull
  public final FrameLayout documentLayout;

  @NonNull
  public final TextView filenameTextView;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final FrameLayout groupHeaderContainer;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final MediaDeletedHintBinding mediaDeletedHint;

  @NonNull
  public final TextView sizeTextView;

  @NonNull
  public final TimestampBinding timestamp;

  private RowDocumentBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout bubbleCard,
      @NonNull LinearLayout bubbleLayout, @NonNull LinearLayout contentLayout,
      @NonNull FrameLayout documentLayout, @NonNull TextView filenameTextView,
      @NonNull ConstraintLayout footerLayout, @NonNull FrameLayout groupHeaderContainer,
      @NonNull ImageView imageView, @NonNull MediaDeletedHintBinding mediaDeletedHint,
      @NonNull TextView sizeTextView, @NonNull TimestampBinding timestamp) {
    this.rootView = rootView;
    this.bubbleCard = bubbleCard;
    this.bubbleLayout = bubbleLayout;
    this.contentLayout = contentLayout;
    this.documentLayout = documentLayout;
    this.filenameTextView = filenameTextView;
    this.footerLayout = footerLayout;
    this.groupHeaderContainer = groupHeaderContainer;
    this.imageView = imageView;
    this.mediaDeletedHint = mediaDeletedHint;
    this.sizeTextView = sizeTextView;
    this.timestamp = timestamp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params during inflation; attaching happens through addView
    // below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.row_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDocumentBinding bind(@NonNull View rootView) {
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

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // documentLayout is the root itself, taken by a cast and not by a lookup, so id is not
      // changed here and a missing-view message can never name it; if the root is not a
      // FrameLayout, the ClassCastException comes here, before the later lookups run.
      FrameLayout documentLayout = (FrameLayout) rootView;

      id = R.id.filename_text_view;
      TextView filenameTextView = ViewBindings.findChildViewById(rootView, id);
      if (filenameTextView == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.group_header_container;
      FrameLayout groupHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupHeaderContainer == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.media_deleted_hint;
      View mediaDeletedHint = ViewBindings.findChildViewById(rootView, id);
      if (mediaDeletedHint == null) {
        break missingId;
      }
      // The found view is wrapped in its own MediaDeletedHintBinding, so callers reach the hint's
      // inner views through mediaDeletedHint.
      MediaDeletedHintBinding binding_mediaDeletedHint = MediaDeletedHintBinding.bind(mediaDeletedHint);

      id = R.id.size_text_view;
      TextView sizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (sizeTextView == null) {
        break missingId;
      }

      id = R.id.timestamp;
      View timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }
      // The timestamp child is bound the same way, giving TimestampBinding access to the footer's
      // time views.
      TimestampBinding binding_timestamp = TimestampBinding.bind(timestamp);

      // All ten lookups have succeeded by this point; the second root cast cannot fail, since the
      // earlier cast for documentLayout already passed.
      return new RowDocumentBinding((FrameLayout) rootView, bubbleCard, bubbleLayout,
          contentLayout, documentLayout, filenameTextView, footerLayout, groupHeaderContainer,
          imageView, binding_mediaDeletedHint, sizeTextView, binding_timestamp);
    }
    // id holds the first id whose lookup returned null; for example, a row missing only
    // size_text_view reports that name after eight checks passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
