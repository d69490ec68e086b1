/*
 * Binds the activity_profile_visibility layout: a CoordinatorLayout root with an included toolbar,
 * a description text and a SwitchCompat. inflate creates the views and delegates to bind. bind
 * finds the toolbar first and wraps it in a ToolbarBinding, then finds the description and the
 * switch. It returns a holder of these references or throws naming the first one missing.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class ActivityProfileVisibilityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView visibilityDescription;

  /**
   * Exposed as SwitchCompat, so the view under the visibilitySwitch id must be that type or a
   * subclass.
   */
  @NonNull
  public final SwitchCompat visibilitySwitch;

  private ActivityProfileVisibilityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ToolbarBinding toolbar, @NonNull TextView visibilityDescription,
      @NonNull SwitchCompat visibilitySwitch) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.visibilityDescription = visibilityDescription;
    this.visibilitySwitch = visibilitySwitch;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileVisibilityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileVisibilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent gives only layout parameters; addView below
    // attaches when asked, and fails if the parent is null.
    View root = inflater.inflate(R.layout.activity_profile_visibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileVisibilityBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // The toolbar is checked and bound before the other two views, so a layout missing the toolbar
    // and the switch reports toolbar.
    missingId: {
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.visibilityDescription;
      TextView visibilityDescription = ViewBindings.findChildViewById(rootView, id);
      if (visibilityDescription == null) {
        break missingId;
      }

      // This id and visibilityDescription use camel case, unlike the snake-case ids in the other
      // layouts, and must match the layout exactly.
      id = R.id.visibilitySwitch;
      SwitchCompat visibilitySwitch = ViewBindings.findChildViewById(rootView, id);
      if (visibilitySwitch == null) {
        break missingId;
      }

      // The CoordinatorLayout cast comes last, after all three children were found.
      return new ActivityProfileVisibilityBinding((CoordinatorLayout) rootView, binding_toolbar,
          visibilityDescription, visibilitySwitch);
    }
    // id keeps the last id assigned before the break, for example R.id.visibilitySwitch when only
    // the switch is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
