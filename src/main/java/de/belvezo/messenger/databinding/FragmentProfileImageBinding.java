/*
 * Binds the profile image screen, whose root is a CoordinatorLayout. Its views include an app bar,
 * a collapsing toolbar layout, two floating action buttons, an image view, a scroll container and
 * two containers for fragments. The inflate overloads create the tree and pass it to bind, which
 * resolves each required id in order. The toolbar is handled differently: its view is handed to
 * ToolbarBinding.bind, and the field keeps that nested binding. An instance exists only when all
 * lookups succeed.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.belvezo.messenger.R;

/**
 * Built only through bind; every field is final and non-null once constructed.
 */
public final class FragmentProfileImageBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final CollapsingToolbarLayout collapsingGroupToolbar;

  @NonNull
  public final FloatingActionButton editProfileImageButton;

  @NonNull
  public final FragmentContainerView emojiKeyboardFragmentContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * The root itself, cast by bind; the same object as rootView.
   */
  @NonNull
  public final CoordinatorLayout profileImageFragment;

  @NonNull
  public final ImageView profileImageView;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final FloatingActionButton supportBadge;

  /**
   * Holds a binding, not a view, so the toolbar's own children are reached through that binding's
   * members.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * editProfileImageButton and supportBadge are both FloatingActionButtons, so swapping them in
   * the call from bind would compile and silently mix them up.
   */
  private FragmentProfileImageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull CollapsingToolbarLayout collapsingGroupToolbar,
      @NonNull FloatingActionButton editProfileImageButton,
      @NonNull FragmentContainerView emojiKeyboardFragmentContainer,
      @NonNull FrameLayout fragmentContainer, @NonNull CoordinatorLayout profileImageFragment,
      @NonNull ImageView profileImageView, @NonNull NestedScrollView scrollContainer,
      @NonNull FloatingActionButton supportBadge, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.collapsingGroupToolbar = collapsingGroupToolbar;
    this.editProfileImageButton = editProfileImageButton;
    this.emojiKeyboardFragmentContainer = emojiKeyboardFragmentContainer;
    this.fragmentContainer = fragmentContainer;
    this.profileImageFragment = profileImageFragment;
    this.profileImageView = profileImageView;
    this.scrollContainer = scrollContainer;
    this.supportBadge = supportBadge;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the inflater a container for building the root's layout params, but
    // attachToRoot stays false so that the returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.fragment_profile_image, parent, false);
    // Needs a non-null parent when true, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view is reported by name.
    int id;
    // Any break leaves this block past the return, so the code after it runs only when some lookup
    // failed.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.collapsingGroupToolbar;
      CollapsingToolbarLayout collapsingGroupToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingGroupToolbar == null) {
        break missingId;
      }

      id = R.id.editProfileImageButton;
      FloatingActionButton editProfileImageButton = ViewBindings.findChildViewById(rootView, id);
      if (editProfileImageButton == null) {
        break missingId;
      }

      id = R.id.emoji_keyboard_fragment_container;
      FragmentContainerView emojiKeyboardFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (emojiKeyboardFragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // No lookup: rootView must be a CoordinatorLayout or this cast throws ClassCastException.
      CoordinatorLayout profileImageFragment = (CoordinatorLayout) rootView;

      id = R.id.profileImageView;
      ImageView profileImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.support_badge;
      FloatingActionButton supportBadge = ViewBindings.findChildViewById(rootView, id);
      if (supportBadge == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Only its presence is checked here as a plain View; typed access comes from the nested
      // binding below.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check, so it always receives a view. Any exception from it
      // propagates as is and does not pass through the missing-id message below.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new FragmentProfileImageBinding((CoordinatorLayout) rootView, appbar,
          collapsingGroupToolbar, editProfileImageButton, emojiKeyboardFragmentContainer,
          fragmentContainer, profileImageFragment, profileImageView, scrollContainer, supportBadge,
          binding_toolbar);
    }
    // Reached only by a break, with id naming the lookup that returned null. For example, a
    // missing app bar gives a message ending in id/appbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
