/*
 * Binds the circle_discover layout: a LinearLayout root holding an image, an emoji-capable name
 * text, a heart badge image and an included you-badge layout. inflate creates the tree and defers
 * to bind, which finds each child by id in a fixed order. bind wraps the included layout in its
 * own YouBadgeBinding, so callers reach the badge's inner views through youBadgeLayout. Any
 * missing child ends in a NullPointerException naming its id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class CircleDiscoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView circleImageView;

  @NonNull
  public final EmojiTextView circleNameTextView;

  @NonNull
  public final ImageView heartBadgeLayout;

  /**
   * Built by YouBadgeBinding.bind from the view found under you_badge_layout, so the included
   * layout's children are reached through this object rather than through a raw view.
   */
  @NonNull
  public final YouBadgeBinding youBadgeLayout;

  private CircleDiscoverBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView circleImageView, @NonNull EmojiTextView circleNameTextView,
      @NonNull ImageView heartBadgeLayout, @NonNull YouBadgeBinding youBadgeLayout) {
    this.rootView = rootView;
    this.circleImageView = circleImageView;
    this.circleNameTextView = circleNameTextView;
    this.heartBadgeLayout = heartBadgeLayout;
    this.youBadgeLayout = youBadgeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CircleDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CircleDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.circle_discover, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null, because it is used without a check;
      // the one-argument inflate passes false and never reaches this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CircleDiscoverBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.circle_image_view;
      ShapeableImageView circleImageView = ViewBindings.findChildViewById(rootView, id);
      if (circleImageView == null) {
        break missingId;
      }

      id = R.id.circle_name_text_view;
      EmojiTextView circleNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (circleNameTextView == null) {
        break missingId;
      }

      id = R.id.heart_badge_layout;
      ImageView heartBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (heartBadgeLayout == null) {
        break missingId;
      }

      id = R.id.you_badge_layout;
      // Looked up as a plain View and handed to YouBadgeBinding.bind only after the null check, so
      // a missing include is reported by this method under its own id.
      View youBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (youBadgeLayout == null) {
        break missingId;
      }
      YouBadgeBinding binding_youBadgeLayout = YouBadgeBinding.bind(youBadgeLayout);

      // The LinearLayout cast happens only after all four lookups succeed, so a root of another
      // type fails here with ClassCastException rather than with the missing-id message.
      return new CircleDiscoverBinding((LinearLayout) rootView, circleImageView, circleNameTextView,
          heartBadgeLayout, binding_youBadgeLayout);
    }
    // For example, "de.belvezo.messenger:id/heart_badge_layout" when the heart badge is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
