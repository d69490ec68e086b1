/*
 * Binds the progress_bar_large layout, which has a FrameLayout root holding a cancel image and a
 * CircularProgressBar. bind looks up the two children in order and throws a NullPointerException
 * naming the first one it cannot find. Both inflate overloads inflate the layout and pass the
 * result to bind.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.belvezo.messenger.R;

public final class ProgressBarLargeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final CircularProgressBar progressBar;

  /**
   * This is the root FrameLayout itself, the same object that getRoot returns.
   */
  @NonNull
  public final FrameLayout progressCard;

  private ProgressBarLargeBinding(@NonNull FrameLayout rootView, @NonNull ImageView cancelButton,
      @NonNull CircularProgressBar progressBar, @NonNull FrameLayout progressCard) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.progressCard = progressCard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false gives the view the parent's layout params. Only
    // the explicit addView below attaches it, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.progress_bar_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarLargeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, so the error names that view.
    int id;
    missingId: {
      id = R.id.cancel_button;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast runs after both lookups succeed, so a wrong root type shows up as
      // ClassCastException only once cancel_button and progress_bar were found.
      FrameLayout progressCard = (FrameLayout) rootView;

      return new ProgressBarLargeBinding((FrameLayout) rootView, cancelButton, progressBar,
          progressCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
