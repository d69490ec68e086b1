/*
 * Holds typed references to the views of the row_message_text layout: bubble card, bubble layout,
 * footer, group header container, message text and the nested timestamp. Both inflate overloads
 * create the view tree and end in bind. bind resolves each child by id, wraps the timestamp view
 * in a TimestampBinding, and either builds an instance or throws. All fields are final and set
 * only by the private constructor, so one instance stays tied to one inflated tree.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class RowMessageTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout bubbleCard;

  @NonNull
  public final LinearLayout bubbleLayout;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final FrameLayout groupHeaderContainer;

  /**
   * Same object as the root view, typed as FrameLayout; bind casts the root instead of searching
   * for a child.
   */
  @NonNull
  public final FrameLayout messageLayout;

  @NonNull
  public final EmojiTextView messageTextView;

  /**
   * Nested binding over the included timestamp view, whose own children are resolved by
   * TimestampBinding.bind.
   */
  @NonNull
  public final TimestampBinding timestamp;

  private RowMessageTextBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout bubbleCard,
      @NonNull LinearLayout bubbleLayout, @NonNull ConstraintLayout footerLayout,
      @NonNull FrameLayout groupHeaderContainer, @NonNull FrameLayout messageLayout,
      @NonNull EmojiTextView messageTextView, @NonNull TimestampBinding timestamp) {
    this.rootView = rootView;
    this.bubbleCard = bubbleCard;
    this.bubbleLayout = bubbleLayout;
    this.footerLayout = footerLayout;
    this.groupHeaderContainer = groupHeaderContainer;
    this.messageLayout = messageLayout;
    this.messageTextView = messageTextView;
    this.timestamp = timestamp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMessageTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowMessageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view afterwards, so the returned root is the
    // row itself rather than the parent. Passing parent still lets the root's layout params be
    // built. With attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.row_message_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowMessageTextBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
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

      // No id is checked for this field because it is the root itself; a root that is not a
      // FrameLayout fails here with ClassCastException.
      FrameLayout messageLayout = (FrameLayout) rootView;

      id = R.id.message_text_view;
      EmojiTextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.timestamp;
      // Taken as a plain View because it goes to TimestampBinding.bind, which checks its two
      // children and can throw its own missing-view error.
      View timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }
      TimestampBinding binding_timestamp = TimestampBinding.bind(timestamp);

      return new RowMessageTextBinding((FrameLayout) rootView, bubbleCard, bubbleLayout,
          footerLayout, groupHeaderContainer, messageLayout, messageTextView, binding_timestamp);
    }
    // id still holds the last id tried, which is the first one missing. If bubble_card and
    // timestamp are both absent, only bubble_card is named, because the checks run in the order
    // above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
