/*
 * Binds the circle_skeleton layout, a LinearLayout root with two plain View children,
 * skeleton_image and skeleton_text. inflate builds the tree and calls bind, which looks both up by
 * id in that order and returns a binding only when both exist.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class CircleSkeletonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so the binding does not depend on which widget class the layout uses for
   * this id.
   */
  @NonNull
  public final View skeletonImage;

  @NonNull
  public final View skeletonText;

  private CircleSkeletonBinding(@NonNull LinearLayout rootView, @NonNull View skeletonImage,
      @NonNull View skeletonText) {
    this.rootView = rootView;
    this.skeletonImage = skeletonImage;
    this.skeletonText = skeletonText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CircleSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CircleSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.circle_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CircleSkeletonBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labelled block skips the return and leaves id at the lookup that failed.
    // For example, if skeleton_image is found but skeleton_text is not, id equals
    // R.id.skeleton_text when the exception message is built.
    missingId: {
      id = R.id.skeleton_image;
      View skeletonImage = ViewBindings.findChildViewById(rootView, id);
      if (skeletonImage == null) {
        break missingId;
      }

      id = R.id.skeleton_text;
      View skeletonText = ViewBindings.findChildViewById(rootView, id);
      if (skeletonText == null) {
        break missingId;
      }

      return new CircleSkeletonBinding((LinearLayout) rootView, skeletonImage, skeletonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
