/*
 * Gives typed access to the chat list fragment: a CoordinatorLayout root containing a LinearLayout
 * and a ContextMenuRecyclerView. inflate builds the tree and calls bind. bind looks up the two
 * children and passes them to the private constructor, using the root both as rootView and as
 * chatRootLayout.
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

import de.belvezo.messenger.R;
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

public final class FragmentChatListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout chatLayout;

  @NonNull
  public final ContextMenuRecyclerView chatList;

  /**
   * Refers to the same CoordinatorLayout as rootView; bind assigns the root here rather than
   * looking it up.
   */
  @NonNull
  public final CoordinatorLayout chatRootLayout;

  private FragmentChatListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout chatLayout, @NonNull ContextMenuRecyclerView chatList,
      @NonNull CoordinatorLayout chatRootLayout) {
    this.rootView = rootView;
    this.chatLayout = chatLayout;
    this.chatList = chatList;
    this.chatRootLayout = chatRootLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params during inflation; addView below does the attaching, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_chat_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatListBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, reports its id.
    int id;
    missingId: {
      id = R.id.chatLayout;
      LinearLayout chatLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatLayout == null) {
        break missingId;
      }

      id = R.id.chatList;
      // findChildViewById searches the root's descendants at any depth, so chatList is found
      // wherever it sits under the root, including inside chatLayout.
      ContextMenuRecyclerView chatList = ViewBindings.findChildViewById(rootView, id);
      if (chatList == null) {
        break missingId;
      }

      // Cast without a check; a root of another type throws ClassCastException rather than the
      // missing-view error below.
      CoordinatorLayout chatRootLayout = (CoordinatorLayout) rootView;

      return new FragmentChatListBinding((CoordinatorLayout) rootView, chatLayout, chatList,
          chatRootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
