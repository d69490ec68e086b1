/*
 * Binds the activity_tab_layout layout to a tab strip, a ViewPager2, a coordinator used for snack
 * bars and a nested toolbar binding. inflate creates the tree and passes it to bind. bind treats
 * the root LinearLayout as the container field instead of looking it up. It resolves the other
 * views by ID in order, and the first one missing aborts with an exception naming it.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import de.belvezo.messenger.R;

public final class ActivityTabLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, since bind assigns the root to both.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final CoordinatorLayout snackBarLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityTabLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull CoordinatorLayout snackBarLayout,
      @NonNull TabLayout tabLayout, @NonNull ToolbarBinding toolbar,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.container = container;
    this.snackBarLayout = snackBarLayout;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTabLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The container is the root itself, so it has no ID check. This cast runs before any lookup,
      // which means a root of another type fails with ClassCastException ahead of every
      // missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.snack_bar_layout;
      CoordinatorLayout snackBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (snackBarLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar binding is built before view_pager is checked. If view_pager is absent, this
      // binding is simply dropped when the exception is thrown.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityTabLayoutBinding((LinearLayout) rootView, container, snackBarLayout,
          tabLayout, binding_toolbar, viewPager);
    }
    // id holds whichever ID was assigned last before the break. For example, it is view_pager when
    // only the pager is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
