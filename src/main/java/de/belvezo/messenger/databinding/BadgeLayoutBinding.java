/*
 * Inflates or binds badge_layout and gives access to its badge_text TextView, with the FrameLayout
 * root returned by getRoot. Both inflate overloads end in bind, which looks up the child by id and
 * fails at once when it is missing.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

/**
 * Holds the count text of badge_layout under a FrameLayout root.
 */
public final class BadgeLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView badgeText;

  private BadgeLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView badgeText) {
    this.rootView = rootView;
    this.badgeText = badgeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BadgeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added afterwards, so the view that is returned is the
    // layout's own root and not the parent. The parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.badge_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BadgeLayoutBinding bind(@NonNull View rootView) {
    int id = R.id.badge_text;
    TextView badgeText = ViewBindings.findChildViewById(rootView, id);
    if (badgeText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      // A layout without badge_text fails here with the resource name of the missing id, instead
      // of failing later with a bare null.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws if the given view is not a FrameLayout.
    return new BadgeLayoutBinding((FrameLayout) rootView, badgeText);
  }
}
