/*
 * Binds the record bar layout, a RelativeLayout root with one image view and two text views. The
 * inflate overloads create the tree from that layout and pass it to bind. bind resolves the three
 * child ids in order and builds the binding only when all are found; otherwise it throws, naming
 * the first missing id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class FragmentRecordBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView microphoneImageView;

  @NonNull
  public final TextView recordTimeTextView;

  @NonNull
  public final TextView speechRecordTextView;

  /**
   * Called only from bind. The two TextView parameters share a type, so their order in that call
   * decides which field gets which view.
   */
  private FragmentRecordBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView microphoneImageView, @NonNull TextView recordTimeTextView,
      @NonNull TextView speechRecordTextView) {
    this.rootView = rootView;
    this.microphoneImageView = microphoneImageView;
    this.recordTimeTextView = recordTimeTextView;
    this.speechRecordTextView = speechRecordTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching is done separately so that bind
    // receives the layout root.
    View root = inflater.inflate(R.layout.fragment_record_bar, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view is reported by name.
    int id;
    // A break jumps past the return to the error path, with id left on the failed lookup.
    missingId: {
      id = R.id.microphoneImageView;
      ImageView microphoneImageView = ViewBindings.findChildViewById(rootView, id);
      if (microphoneImageView == null) {
        break missingId;
      }

      id = R.id.recordTimeTextView;
      TextView recordTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (recordTimeTextView == null) {
        break missingId;
      }

      id = R.id.speechRecordTextView;
      TextView speechRecordTextView = ViewBindings.findChildViewById(rootView, id);
      if (speechRecordTextView == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentRecordBarBinding((RelativeLayout) rootView, microphoneImageView,
          recordTimeTextView, speechRecordTextView);
    }
    // For a missing microphone image this yields a name ending in id/microphoneImageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
