/*
 * Gives typed access to the voice recorder dialog's views so callers skip findViewById. Both
 * inflate overloads inflate the layout and pass the new tree to bind. bind looks up the microphone
 * image, player frame and recording time text, and hands them to the private constructor together
 * with the root cast to LinearLayout. Only bind calls that constructor, so each public field is
 * assigned once and is never null.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class DialogVoiceRecorderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView microphoneView;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final TextView recordTimeView;

  private DialogVoiceRecorderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView microphoneView, @NonNull FrameLayout playerLayout,
      @NonNull TextView recordTimeView) {
    this.rootView = rootView;
    this.microphoneView = microphoneView;
    this.playerLayout = playerLayout;
    this.recordTimeView = recordTimeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceRecorderBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, passing parent only so its layout params apply, then
    // adds the view itself; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_voice_recorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceRecorderBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, reports its id.
    int id;
    missingId: {
      id = R.id.microphoneView;
      ImageView microphoneView = ViewBindings.findChildViewById(rootView, id);
      if (microphoneView == null) {
        break missingId;
      }

      id = R.id.playerLayout;
      FrameLayout playerLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerLayout == null) {
        break missingId;
      }

      id = R.id.recordTimeView;
      TextView recordTimeView = ViewBindings.findChildViewById(rootView, id);
      if (recordTimeView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a layout whose top element isn't a LinearLayout throws
      // ClassCastException instead of the missing-view error.
      return new DialogVoiceRecorderBinding((LinearLayout) rootView, microphoneView, playerLayout,
          recordTimeView);
    }
    // id still holds the lookup that failed, and getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
