/*
 * Binds the activity_main layout, whose RelativeLayout root also serves as mainRootLayout and
 * contains an included toolbar. inflate builds the hierarchy and calls bind. bind casts the root,
 * finds the toolbar view and wraps it in a ToolbarBinding. The toolbar is the only child that can
 * be reported missing.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, since bind fills it from the root itself.
   */
  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainRootLayout, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.mainRootLayout = mainRootLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand only when attachToParent is true, so a null parent
    // needs false.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      // Taken from the root because findChildViewById only searches children; a root of another
      // type throws ClassCastException before any lookup.
      RelativeLayout mainRootLayout = (RelativeLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityMainBinding((RelativeLayout) rootView, mainRootLayout, binding_toolbar);
    }
    // Only the toolbar lookup can break the block, so id is always R.id.toolbar here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
