/*
 * Binds the you_badge layout: a FrameLayout root stacking an outer background image, an inner
 * background image and a text. inflate builds the tree and calls bind. bind finds the three
 * children by id in that order and builds the binding or throws, naming the first id that is
 * missing.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class YouBadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView youBadgeBackground;

  @NonNull
  public final ImageView youBadgeInnerBackground;

  @NonNull
  public final TextView youBadgeText;

  private YouBadgeBinding(@NonNull FrameLayout rootView, @NonNull ImageView youBadgeBackground,
      @NonNull ImageView youBadgeInnerBackground, @NonNull TextView youBadgeText) {
    this.rootView = rootView;
    this.youBadgeBackground = youBadgeBackground;
    this.youBadgeInnerBackground = youBadgeInnerBackground;
    this.youBadgeText = youBadgeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YouBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YouBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adds the view to parent only after inflating with attach false; with attachToParent true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.you_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YouBadgeBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Order of checks decides the reported id: with both backgrounds missing, the message names
      // you_badge_background.
      id = R.id.you_badge_background;
      ImageView youBadgeBackground = ViewBindings.findChildViewById(rootView, id);
      if (youBadgeBackground == null) {
        break missingId;
      }

      id = R.id.you_badge_inner_background;
      ImageView youBadgeInnerBackground = ViewBindings.findChildViewById(rootView, id);
      if (youBadgeInnerBackground == null) {
        break missingId;
      }

      id = R.id.you_badge_text;
      TextView youBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (youBadgeText == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new YouBadgeBinding((FrameLayout) rootView, youBadgeBackground, youBadgeInnerBackground,
          youBadgeText);
    }
    // id holds the first id whose lookup returned null, and getResourceName turns it into a
    // readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
