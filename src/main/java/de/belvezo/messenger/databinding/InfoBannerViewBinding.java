/*
 * Binds the info banner layout: a LinearLayout root holding an action button, close button, info
 * icon, title and subtitle, plus a badge FrameLayout with background and icon images. inflate
 * creates the tree and hands its root to bind. bind requires all eight views in a fixed order and
 * throws a NullPointerException naming the first absent one. Callers then read the public final
 * fields directly.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class InfoBannerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView closeButton;

  /**
   * customBadge, customBadgeBackground and customBadgeIcon are looked up independently. bind does
   * not check that the two images sit inside the badge, only that they exist somewhere below the
   * root.
   */
  @NonNull
  public final FrameLayout customBadge;

  @NonNull
  public final ImageView customBadgeBackground;

  @NonNull
  public final ImageView customBadgeIcon;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private InfoBannerViewBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton,
      @NonNull ImageView closeButton, @NonNull FrameLayout customBadge,
      @NonNull ImageView customBadgeBackground, @NonNull ImageView customBadgeIcon,
      @NonNull ImageView infoIcon, @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.closeButton = closeButton;
    this.customBadge = customBadge;
    this.customBadgeBackground = customBadgeBackground;
    this.customBadgeIcon = customBadgeIcon;
    this.infoIcon = infoIcon;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoBannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToRoot stays false so that the returned view
    // is the banner root.
    View root = inflater.inflate(R.layout.info_banner_view, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoBannerViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the view that was not
    // found.
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Example: if the badge views are missing but the buttons exist, the search passes
      // action_button and close_button and breaks at custom_badge. The message names custom_badge,
      // not the two badge images.
      id = R.id.custom_badge;
      FrameLayout customBadge = ViewBindings.findChildViewById(rootView, id);
      if (customBadge == null) {
        break missingId;
      }

      id = R.id.custom_badge_background;
      ImageView customBadgeBackground = ViewBindings.findChildViewById(rootView, id);
      if (customBadgeBackground == null) {
        break missingId;
      }

      id = R.id.custom_badge_icon;
      ImageView customBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (customBadgeIcon == null) {
        break missingId;
      }

      id = R.id.info_icon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // All eight children have been found at this point. Only the root cast can still fail, with
      // a ClassCastException.
      return new InfoBannerViewBinding((LinearLayout) rootView, actionButton, closeButton,
          customBadge, customBadgeBackground, customBadgeIcon, infoIcon, subtitleText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
