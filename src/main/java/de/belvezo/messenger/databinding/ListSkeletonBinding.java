/*
 * Binds the skeleton list item: a LinearLayout root with a placeholder image and two placeholder
 * views. inflate creates the tree and hands it to bind. bind requires all three children in order
 * and throws, naming the first absent id.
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

import com.google.android.material.imageview.ShapeableImageView;

import de.belvezo.messenger.R;

public final class ListSkeletonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView skeletonImage;

  /**
   * Typed as a plain View, so any view with this id satisfies the lookup. Only its presence is
   * checked.
   */
  @NonNull
  public final View skeletonText1;

  @NonNull
  public final View skeletonText2;

  private ListSkeletonBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView skeletonImage, @NonNull View skeletonText1,
      @NonNull View skeletonText2) {
    this.rootView = rootView;
    this.skeletonImage = skeletonImage;
    this.skeletonText1 = skeletonText1;
    this.skeletonText2 = skeletonText2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. attachToRoot is false so that the skeleton root is
    // what gets bound.
    View root = inflater.inflate(R.layout.list_skeleton, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSkeletonBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Order is skeleton_image, skeleton_text_1, skeleton_text_2. Example: if only skeleton_text_2
    // is absent, the first two succeed and the message names skeleton_text_2.
    missingId: {
      id = R.id.skeleton_image;
      ShapeableImageView skeletonImage = ViewBindings.findChildViewById(rootView, id);
      if (skeletonImage == null) {
        break missingId;
      }

      id = R.id.skeleton_text_1;
      View skeletonText1 = ViewBindings.findChildViewById(rootView, id);
      if (skeletonText1 == null) {
        break missingId;
      }

      id = R.id.skeleton_text_2;
      View skeletonText2 = ViewBindings.findChildViewById(rootView, id);
      if (skeletonText2 == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws a ClassCastException here, after all three
      // lookups have passed.
      return new ListSkeletonBinding((LinearLayout) rootView, skeletonImage, skeletonText1,
          skeletonText2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
