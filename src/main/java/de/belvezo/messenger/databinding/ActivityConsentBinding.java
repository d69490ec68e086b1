/*
 * Binds the activity_consent layout, rooted in a CoordinatorLayout, with an accept button, a
 * benefits container, intro and title texts, a shield icon and an included toolbar. Inflation goes
 * through inflate and ends in bind. bind checks the five widgets and then the toolbar, and wraps
 * the toolbar view in a nested ToolbarBinding. If all are present it returns the filled holder,
 * otherwise it throws naming the first missing id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class ActivityConsentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final LinearLayout benefitsLayout;

  @NonNull
  public final TextView consentIntro;

  @NonNull
  public final TextView consentTitle;

  @NonNull
  public final ImageView shieldIcon;

  /**
   * A nested binding built from the included toolbar view, so its children are reached through
   * this object rather than as fields here.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityConsentBinding(@NonNull CoordinatorLayout rootView, @NonNull Button acceptButton,
      @NonNull LinearLayout benefitsLayout, @NonNull TextView consentIntro,
      @NonNull TextView consentTitle, @NonNull ImageView shieldIcon,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.benefitsLayout = benefitsLayout;
    this.consentIntro = consentIntro;
    this.consentTitle = consentTitle;
    this.shieldIcon = shieldIcon;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout parameters at inflation; attachToParent decides
    // separately whether addView runs, and true with a null parent fails there.
    View root = inflater.inflate(R.layout.activity_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConsentBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // The lookups run in the order listed and the block is left at the first null. Because id is
    // assigned before each search, the value left after a break is exactly the failing id.
    missingId: {
      id = R.id.accept_button;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.benefits_layout;
      LinearLayout benefitsLayout = ViewBindings.findChildViewById(rootView, id);
      if (benefitsLayout == null) {
        break missingId;
      }

      id = R.id.consent_intro;
      TextView consentIntro = ViewBindings.findChildViewById(rootView, id);
      if (consentIntro == null) {
        break missingId;
      }

      id = R.id.consent_title;
      TextView consentTitle = ViewBindings.findChildViewById(rootView, id);
      if (consentTitle == null) {
        break missingId;
      }

      id = R.id.shield_icon;
      ImageView shieldIcon = ViewBindings.findChildViewById(rootView, id);
      if (shieldIcon == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Reached only when the toolbar view exists, so ToolbarBinding.bind always receives a
      // non-null view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast to CoordinatorLayout only here, after all children were found.
      return new ActivityConsentBinding((CoordinatorLayout) rootView, acceptButton, benefitsLayout,
          consentIntro, consentTitle, shieldIcon, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
