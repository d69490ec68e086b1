/*
 * Gives typed access to the views of the card_skeleton layout. Both inflate overloads build the
 * view tree and hand its root to bind. bind looks up each required child by id and constructs the
 * binding only when every one is found; otherwise it throws a NullPointerException naming the
 * first id not found.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import de.belvezo.messenger.R;

public final class CardSkeletonBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final View skeletonImage;

  @NonNull
  public final View skeletonText;

  private CardSkeletonBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardView, @NonNull View skeletonImage,
      @NonNull View skeletonText) {
    this.rootView = rootView;
    // cardView and rootView hold the same object, because bind passes the root cast to
    // MaterialCardView for both; this public field is how callers reach it besides getRoot.
    this.cardView = cardView;
    this.skeletonImage = skeletonImage;
    this.skeletonText = skeletonText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent, so
    // bind gets the card. The parent still supplies layout parameters, and attaching is done by
    // hand afterwards.
    View root = inflater.inflate(R.layout.card_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardSkeletonBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a MaterialCardView fails with
    // ClassCastException even when both children exist.
    MaterialCardView cardView = (MaterialCardView) rootView;

    int id;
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

      return new CardSkeletonBinding((MaterialCardView) rootView, cardView, skeletonImage,
          skeletonText);
    }
    // Resource names have the form package:type/entry, for example
    // "de.belvezo.messenger:id/skeleton_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
