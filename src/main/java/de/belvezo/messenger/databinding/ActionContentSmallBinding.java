/*
 * Binds the action_content_small layout the same way: the root FrameLayout doubles as
 * actionContent and repeat_button is the only child that is looked up. A view can come from either
 * inflate overload, both of which call bind, or be passed straight to bind. bind returns a holder
 * of final view references or throws if repeat_button is absent.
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

public final class ActionContentSmallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout actionContent;

  @NonNull
  public final ImageView repeatButton;

  private ActionContentSmallBinding(@NonNull FrameLayout rootView,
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
  public static ActionContentSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionContentSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout parameters here, and attaching happens
    // afterwards through addView; the one-argument overload passes a null parent and false.
    View root = inflater.inflate(R.layout.action_content_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionContentSmallBinding bind(@NonNull View rootView) {
    // Taken directly from the root because ViewBindings.findChildViewById searches descendants
    // only and would not find the root's own view.
    FrameLayout actionContent = (FrameLayout) rootView;

    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.repeat_button;
      ImageView repeatButton = ViewBindings.findChildViewById(rootView, id);
      if (repeatButton == null) {
        break missingId;
      }

      return new ActionContentSmallBinding((FrameLayout) rootView, actionContent, repeatButton);
    }
    // id still holds R.id.repeat_button, the only lookup, so the message names that id, for
    // example as package:id/repeat_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
