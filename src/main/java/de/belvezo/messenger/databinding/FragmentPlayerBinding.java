/*
 * Maps the player layout's views to typed fields. inflate creates the layout and hands it to bind,
 * which looks up each required child by ID and fails with the name of the first one missing. The
 * root itself serves as playLayout.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class FragmentPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteImageView;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final RelativeLayout playLayout;

  @NonNull
  public final ImageView playStopImageView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView titleTextTiew;

  /**
   * Private, so instances only come from bind after every lookup succeeded.
   */
  private FragmentPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deleteImageView, @NonNull TextView durationTextView,
      @NonNull RelativeLayout playLayout, @NonNull ImageView playStopImageView,
      @NonNull SeekBar seekBar, @NonNull TextView titleTextTiew) {
    this.rootView = rootView;
    this.deleteImageView = deleteImageView;
    this.durationTextView = durationTextView;
    this.playLayout = playLayout;
    this.playStopImageView = playStopImageView;
    this.seekBar = seekBar;
    this.titleTextTiew = titleTextTiew;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view by hand, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the missing ID, skipping
    // construction and reaching the exception below.
    missingId: {
      id = R.id.deleteImageView;
      ImageView deleteImageView = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageView == null) {
        break missingId;
      }

      id = R.id.duration_text_view;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      // playLayout is not looked up: the root is cast, so a root of another type throws
      // ClassCastException instead of the missing-ID error.
      RelativeLayout playLayout = (RelativeLayout) rootView;

      id = R.id.play_stop_image_view;
      ImageView playStopImageView = ViewBindings.findChildViewById(rootView, id);
      if (playStopImageView == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.title_text_tiew;
      TextView titleTextTiew = ViewBindings.findChildViewById(rootView, id);
      if (titleTextTiew == null) {
        break missingId;
      }

      return new FragmentPlayerBinding((RelativeLayout) rootView, deleteImageView,
          durationTextView, playLayout, playStopImageView, seekBar, titleTextTiew);
    }
    // getResourceName turns the numeric ID into its resource name, so a failed seek bar lookup
    // names the seek_bar entry in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
