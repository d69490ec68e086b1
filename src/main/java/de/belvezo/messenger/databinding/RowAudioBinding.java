/*
 * Binds the row_audio layout and exposes its bubble, control, footer and header containers, the
 * play/stop image, the waveform seek bar, the duration, title and comment text views and the
 * expand button. Two included sub-layouts are held as nested bindings rather than plain views: the
 * media-deleted hint through MediaDeletedHintBinding and the timestamp through TimestampBinding,
 * each built from the child view found under the root. Every inflate path ends in bind, which
 * resolves all children in a fixed order and either returns a complete object or throws at the
 * first absent view.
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

import com.masoudss.lib.WaveformSeekBar;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;
import de.belvezo.messenger.R;

public final class RowAudioBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the root FrameLayout itself, filled by casting rootView at the start of bind.
   */
  @NonNull
  public final FrameLayout audioLayout;

  @NonNull
  public final RelativeLayout bubbleCard;

  @NonNull
  public final LinearLayout bubbleLayout;

  @NonNull
  public final EmojiTextView commentTextView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout controlContent;

  @NonNull
  public final RelativeLayout controlLayout;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final CircleImageView expandButton;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final FrameLayout groupHeaderContainer;

  /**
   * This is a nested binding, not a view. Its own fields reach the hint's image and text, and its
   * getRoot returns the included CardView.
   */
  @NonNull
  public final MediaDeletedHintBinding mediaDeletedHint;

  @NonNull
  public final ImageView playStopImageView;

  @NonNull
  public final WaveformSeekBar seekBar;

  /**
   * This nested binding is made by TimestampBinding.bind from the child with the timestamp id.
   */
  @NonNull
  public final TimestampBinding timestamp;

  /**
   * This field is looked up with the title_text_tiew id, the last check in bind.
   */
  @NonNull
  public final TextView titleTextTiew;

  private RowAudioBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout audioLayout,
      @NonNull RelativeLayout bubbleCard, @NonNull LinearLayout bubbleLayout,
      @NonNull EmojiTextView commentTextView, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout controlContent, @NonNull RelativeLayout controlLayout,
      @NonNull TextView durationTextView, @NonNull CircleImageView expandButton,
      @NonNull ConstraintLayout footerLayout, @NonNull FrameLayout groupHeaderContainer,
      @NonNull MediaDeletedHintBinding mediaDeletedHint, @NonNull ImageView playStopImageView,
      @NonNull WaveformSeekBar seekBar, @NonNull TimestampBinding timestamp,
      @NonNull TextView titleTextTiew) {
    this.rootView = rootView;
    this.audioLayout = audioLayout;
    this.bubbleCard = bubbleCard;
    this.bubbleLayout = bubbleLayout;
    this.commentTextView = commentTextView;
    this.contentLayout = contentLayout;
    this.controlContent = controlContent;
    this.controlLayout = controlLayout;
    this.durationTextView = durationTextView;
    this.expandButton = expandButton;
    this.footerLayout = footerLayout;
    this.groupHeaderContainer = groupHeaderContainer;
    this.mediaDeletedHint = mediaDeletedHint;
    this.playStopImageView = playStopImageView;
    this.seekBar = seekBar;
    this.timestamp = timestamp;
    this.titleTextTiew = titleTextTiew;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params during inflation. The addView below does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAudioBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, so the error names that view.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a FrameLayout fails with ClassCastException
      // before any child is checked.
      FrameLayout audioLayout = (FrameLayout) rootView;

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

      id = R.id.control_content;
      LinearLayout controlContent = ViewBindings.findChildViewById(rootView, id);
      if (controlContent == null) {
        break missingId;
      }

      id = R.id.control_layout;
      RelativeLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.duration_text_view;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.expand_button;
      CircleImageView expandButton = ViewBindings.findChildViewById(rootView, id);
      if (expandButton == null) {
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

      // The hint child is found first and only then bound, so this method reports an absent hint
      // under that hint's own id.
      id = R.id.media_deleted_hint;
      View mediaDeletedHint = ViewBindings.findChildViewById(rootView, id);
      if (mediaDeletedHint == null) {
        break missingId;
      }
      // MediaDeletedHintBinding.bind checks the hint's own children and casts it to CardView. A
      // failure there throws from inside that call with the inner view's id, for example
      // error_image_view, before play_stop_image_view and the later views are looked up.
      MediaDeletedHintBinding binding_mediaDeletedHint = MediaDeletedHintBinding.bind(mediaDeletedHint);

      id = R.id.play_stop_image_view;
      ImageView playStopImageView = ViewBindings.findChildViewById(rootView, id);
      if (playStopImageView == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      WaveformSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.timestamp;
      View timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }
      // This follows the same two-step pattern as the hint. An absent timestamp child is reported
      // here, while anything TimestampBinding.bind throws passes out of this method unchanged.
      TimestampBinding binding_timestamp = TimestampBinding.bind(timestamp);

      id = R.id.title_text_tiew;
      TextView titleTextTiew = ViewBindings.findChildViewById(rootView, id);
      if (titleTextTiew == null) {
        break missingId;
      }

      return new RowAudioBinding((FrameLayout) rootView, audioLayout, bubbleCard, bubbleLayout,
          commentTextView, contentLayout, controlContent, controlLayout, durationTextView,
          expandButton, footerLayout, groupHeaderContainer, binding_mediaDeletedHint, playStopImageView,
          seekBar, binding_timestamp, titleTextTiew);
    }
    // Example: if only the seek bar is absent, every earlier lookup succeeds and id holds
    // seek_bar, so the message names that id. The timestamp and title_text_tiew are never
    // examined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
