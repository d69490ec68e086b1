/*
 * Binds the activity_support layout to nineteen typed references: the CoordinatorLayout root, text
 * views, buttons, image views, two badge frames, a circular profile image and a nested toolbar
 * binding. inflate creates the tree from that layout and always finishes in bind. bind looks up
 * each required view in a fixed order. A failed lookup skips construction and throws with that
 * view's resource name, so a returned binding never holds a null field. Instances come only from
 * bind, because the constructor is private.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;
import de.belvezo.messenger.R;

public final class ActivitySupportBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows the ViewBinding contract
   * to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView autoRenewInfoText;

  @NonNull
  public final LinearLayout benefitsLayout;

  @NonNull
  public final FrameLayout earthBadge;

  @NonNull
  public final ImageView earthBadgeBackground;

  @NonNull
  public final ImageView earthBadgeIcon;

  @NonNull
  public final TextView expirationText;

  @NonNull
  public final Button laterButton;

  @NonNull
  public final TextView privacyPolicyButton;

  /**
   * Typed as the CircleImageView library class, so the view in the layout under profile_image must
   * be that class or a subclass.
   */
  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final Button subscribeButton;

  @NonNull
  public final TextView subscriptionInfoText;

  @NonNull
  public final FrameLayout supportBadge;

  @NonNull
  public final ImageView supportBadgeIcon;

  @NonNull
  public final ImageView supportBadgeInnerBackground;

  @NonNull
  public final ImageView supportBadgeOuterBackground;

  @NonNull
  public final TextView termsOfServiceButton;

  @NonNull
  public final TextView titleText;

  /**
   * Not a View: this is the binding that ToolbarBinding.bind produces from the toolbar view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Stores its arguments as they are. Because it is private, bind is the only place that checks
   * each argument for null before it arrives here.
   */
  private ActivitySupportBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView autoRenewInfoText, @NonNull LinearLayout benefitsLayout,
      @NonNull FrameLayout earthBadge, @NonNull ImageView earthBadgeBackground,
      @NonNull ImageView earthBadgeIcon, @NonNull TextView expirationText,
      @NonNull Button laterButton, @NonNull TextView privacyPolicyButton,
      @NonNull CircleImageView profileImage, @NonNull Button subscribeButton,
      @NonNull TextView subscriptionInfoText, @NonNull FrameLayout supportBadge,
      @NonNull ImageView supportBadgeIcon, @NonNull ImageView supportBadgeInnerBackground,
      @NonNull ImageView supportBadgeOuterBackground, @NonNull TextView termsOfServiceButton,
      @NonNull TextView titleText, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.autoRenewInfoText = autoRenewInfoText;
    this.benefitsLayout = benefitsLayout;
    this.earthBadge = earthBadge;
    this.earthBadgeBackground = earthBadgeBackground;
    this.earthBadgeIcon = earthBadgeIcon;
    this.expirationText = expirationText;
    this.laterButton = laterButton;
    this.privacyPolicyButton = privacyPolicyButton;
    this.profileImage = profileImage;
    this.subscribeButton = subscribeButton;
    this.subscriptionInfoText = subscriptionInfoText;
    this.supportBadge = supportBadge;
    this.supportBadgeIcon = supportBadgeIcon;
    this.supportBadgeInnerBackground = supportBadgeInnerBackground;
    this.supportBadgeOuterBackground = supportBadgeOuterBackground;
    this.termsOfServiceButton = termsOfServiceButton;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached. It is added to parent only when the caller asks, and bind
    // then works on the same tree either way.
    View root = inflater.inflate(R.layout.activity_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, so only the first absent ID is reported. If both
      // expiration_text and title_text are missing, the exception names expiration_text, and
      // title_text surfaces only after that view is restored.
      id = R.id.auto_renew_info_text;
      TextView autoRenewInfoText = ViewBindings.findChildViewById(rootView, id);
      if (autoRenewInfoText == null) {
        break missingId;
      }

      id = R.id.benefits_layout;
      LinearLayout benefitsLayout = ViewBindings.findChildViewById(rootView, id);
      if (benefitsLayout == null) {
        break missingId;
      }

      id = R.id.earth_badge;
      FrameLayout earthBadge = ViewBindings.findChildViewById(rootView, id);
      if (earthBadge == null) {
        break missingId;
      }

      id = R.id.earth_badge_background;
      ImageView earthBadgeBackground = ViewBindings.findChildViewById(rootView, id);
      if (earthBadgeBackground == null) {
        break missingId;
      }

      id = R.id.earth_badge_icon;
      ImageView earthBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (earthBadgeIcon == null) {
        break missingId;
      }

      id = R.id.expiration_text;
      TextView expirationText = ViewBindings.findChildViewById(rootView, id);
      if (expirationText == null) {
        break missingId;
      }

      id = R.id.later_button;
      Button laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.privacy_policy_button;
      TextView privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.profile_image;
      // The lookup's generic return is cast at this assignment. A view under profile_image of
      // another type therefore raises ClassCastException rather than the missing-view exception.
      CircleImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.subscribe_button;
      Button subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.subscription_info_text;
      TextView subscriptionInfoText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionInfoText == null) {
        break missingId;
      }

      id = R.id.support_badge;
      FrameLayout supportBadge = ViewBindings.findChildViewById(rootView, id);
      if (supportBadge == null) {
        break missingId;
      }

      id = R.id.support_badge_icon;
      ImageView supportBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportBadgeIcon == null) {
        break missingId;
      }

      id = R.id.support_badge_inner_background;
      ImageView supportBadgeInnerBackground = ViewBindings.findChildViewById(rootView, id);
      if (supportBadgeInnerBackground == null) {
        break missingId;
      }

      id = R.id.support_badge_outer_background;
      ImageView supportBadgeOuterBackground = ViewBindings.findChildViewById(rootView, id);
      if (supportBadgeOuterBackground == null) {
        break missingId;
      }

      id = R.id.terms_of_service_button;
      TextView termsOfServiceButton = ViewBindings.findChildViewById(rootView, id);
      if (termsOfServiceButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The toolbar is fetched as a plain View and checked for null first, so an absent include is
      // reported by its ID before ToolbarBinding.bind ever runs.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Arguments must match the constructor's parameter order. Several share a type, such as the
      // TextViews and ImageViews, so swapping two of them would still compile but would wire the
      // wrong widget to a field.
      return new ActivitySupportBinding((CoordinatorLayout) rootView, autoRenewInfoText,
          benefitsLayout, earthBadge, earthBadgeBackground, earthBadgeIcon, expirationText,
          laterButton, privacyPolicyButton, profileImage, subscribeButton, subscriptionInfoText,
          supportBadge, supportBadgeIcon, supportBadgeInnerBackground, supportBadgeOuterBackground,
          termsOfServiceButton, titleText, binding_toolbar);
    }
    // Reached only through a break, with id set to the lookup that failed. The resource name has
    // the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
