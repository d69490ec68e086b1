/*
 * Connects the views of the fragment_contacts layout to typed fields. Both inflate overloads end
 * in bind, which can also take a root inflated elsewhere. bind looks up five required views by id
 * and calls the private constructor only when all of them were found, so every instance holds five
 * non-null references that never change.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

public final class FragmentContactsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout contactsLayout;

  @NonNull
  public final ContextMenuRecyclerView contactsList;

  @NonNull
  public final Button inviteButton;

  @NonNull
  public final TextView inviteContactsHint;

  @NonNull
  public final LinearLayout noContactsLayout;

  private FragmentContactsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout contactsLayout, @NonNull ContextMenuRecyclerView contactsList,
      @NonNull Button inviteButton, @NonNull TextView inviteContactsHint,
      @NonNull LinearLayout noContactsLayout) {
    this.rootView = rootView;
    this.contactsLayout = contactsLayout;
    this.contactsList = contactsList;
    this.inviteButton = inviteButton;
    this.inviteContactsHint = inviteContactsHint;
    this.noContactsLayout = noContactsLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so a given parent only supplies layout params, and the call
    // returns the layout root rather than the parent. Attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_contacts, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.contacts_layout;
      // Lookups run in this fixed order, so when several views are absent only the first is named.
      // With inviteButton and noContactsLayout both missing, the message names inviteButton.
      CoordinatorLayout contactsLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactsLayout == null) {
        break missingId;
      }

      id = R.id.contactsList;
      ContextMenuRecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      id = R.id.inviteButton;
      Button inviteButton = ViewBindings.findChildViewById(rootView, id);
      if (inviteButton == null) {
        break missingId;
      }

      id = R.id.inviteContactsHint;
      TextView inviteContactsHint = ViewBindings.findChildViewById(rootView, id);
      if (inviteContactsHint == null) {
        break missingId;
      }

      id = R.id.noContactsLayout;
      LinearLayout noContactsLayout = ViewBindings.findChildViewById(rootView, id);
      if (noContactsLayout == null) {
        break missingId;
      }

      // All five lookups succeeded. The cast throws ClassCastException if the root is not a
      // CoordinatorLayout.
      return new FragmentContactsBinding((CoordinatorLayout) rootView, contactsLayout, contactsList,
          inviteButton, inviteContactsHint, noContactsLayout);
    }
    // This is reached only through a break, with id still set to the failed lookup. The resource
    // name has the package:id/entry form, for example ending in id/contactsList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
