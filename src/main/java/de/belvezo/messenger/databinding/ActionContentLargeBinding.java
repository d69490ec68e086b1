/*
 * Binds the action_content_large layout, whose root is a FrameLayout with one required ImageView
 * under the repeat_button id. Both inflate overloads end in bind, and callers can also call bind
 * on a view they already hold. Either way the caller gets an object whose final fields point at
 * the resolved views.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class ActionContentLargeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout actionContent;

  @NonNull
  public final ImageView repeatButton;

  private ActionContentLargeBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout actionContent, @NonNull ImageView repeatButton) {
    this.rootView = rootView;
    this.actionContent = actionContent;
    this.repeatButton = repeatButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionContentLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionContentLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that a given parent only supplies layout parameters; the
    // view is added by hand below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.action_content_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionContentLargeBinding bind(@NonNull View rootView) {
    // The root is cast instead of searched for because findChildViewById only looks below the
    // root, so actionContent and rootView are the same object; a root that is not a FrameLayout
    // throws ClassCastException here.
    FrameLayout actionContent = (FrameLayout) rootView;

    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.repeat_button;
      ImageView repeatButton = ViewBindings.findChildViewById(rootView, id);
      if (repeatButton == null) {
        break missingId;
      }

      return new ActionContentLargeBinding((FrameLayout) rootView, actionContent, repeatButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
