/*
 * Binds the progress_bar_small layout with the same fields and lookup order as
 * ProgressBarLargeBinding: a FrameLayout root, a cancel image and a CircularProgressBar. Either
 * inflate overload inflates the layout and hands it to bind. bind throws a NullPointerException
 * naming the first absent child rather than returning a partial object.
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

public final class ProgressBarSmallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final CircularProgressBar progressBar;

  /**
   * This field does not come from a child lookup. bind fills it by casting the root, so it is the
   * same object that getRoot returns.
   */
  @NonNull
  public final FrameLayout progressCard;

  private ProgressBarSmallBinding(@NonNull FrameLayout rootView, @NonNull ImageView cancelButton,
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
  public static ProgressBarSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows the parent's layout params here. The view is attached by the
    // addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.progress_bar_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarSmallBinding bind(@NonNull View rootView) {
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

      // The cast runs only after cancel_button and progress_bar were both found, so a wrong root
      // type fails here with ClassCastException.
      FrameLayout progressCard = (FrameLayout) rootView;

      return new ProgressBarSmallBinding((FrameLayout) rootView, cancelButton, progressBar,
          progressCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
