/*
 * Connects the views of the fragment_contacts_check layout to typed fields. inflate always funnels
 * into bind, which looks up nine required views in a fixed order and builds the object only when
 * every one is present. The toolbar entry is not stored as a plain view: bind wraps it with
 * ToolbarBinding.bind, so the toolbar field is a nested binding reached through this object. All
 * fields are final and assigned once by the private constructor.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import de.belvezo.messenger.R;
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

public final class FragmentContactsCheckBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChipGroup checkedContactsGroup;

  @NonNull
  public final ContextMenuRecyclerView checkedContactsListView;

  @NonNull
  public final View divider;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final TextView noContacts;

  @NonNull
  public final LinearLayout noContactsLayout;

  @NonNull
  public final EditText searchTextView;

  @NonNull
  public final TextView toTextView;

  /**
   * Nested binding built by bind from the view found under R.id.toolbar. It is the only field not
   * filled directly from findChildViewById.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private FragmentContactsCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipGroup checkedContactsGroup,
      @NonNull ContextMenuRecyclerView checkedContactsListView, @NonNull View divider,
      @NonNull HorizontalScrollView horizontalScrollView, @NonNull TextView noContacts,
      @NonNull LinearLayout noContactsLayout, @NonNull EditText searchTextView,
      @NonNull TextView toTextView, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.checkedContactsGroup = checkedContactsGroup;
    this.checkedContactsListView = checkedContactsListView;
    this.divider = divider;
    this.horizontalScrollView = horizontalScrollView;
    this.noContacts = noContacts;
    this.noContactsLayout = noContactsLayout;
    this.searchTextView = searchTextView;
    this.toTextView = toTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactsCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout params here, and adding to it is left to the check
    // below. Attaching with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_contacts_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsCheckBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.checkedContactsGroup;
      ChipGroup checkedContactsGroup = ViewBindings.findChildViewById(rootView, id);
      if (checkedContactsGroup == null) {
        break missingId;
      }

      id = R.id.checkedContactsListView;
      ContextMenuRecyclerView checkedContactsListView = ViewBindings.findChildViewById(rootView, id);
      if (checkedContactsListView == null) {
        break missingId;
      }

      id = R.id.divider;
      // divider is kept as a plain View, so any view type under that id passes this step.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.noContacts;
      TextView noContacts = ViewBindings.findChildViewById(rootView, id);
      if (noContacts == null) {
        break missingId;
      }

      id = R.id.noContactsLayout;
      LinearLayout noContactsLayout = ViewBindings.findChildViewById(rootView, id);
      if (noContactsLayout == null) {
        break missingId;
      }

      id = R.id.searchTextView;
      EditText searchTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchTextView == null) {
        break missingId;
      }

      id = R.id.toTextView;
      TextView toTextView = ViewBindings.findChildViewById(rootView, id);
      if (toTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because it is handed to ToolbarBinding.bind below instead of
      // being stored directly.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // This runs only after the null check, so ToolbarBinding.bind never receives null from this
      // method. Anything it throws passes straight to the caller rather than through the
      // missing-id message below.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Every lookup succeeded. The root must be a ConstraintLayout or this cast throws
      // ClassCastException.
      return new FragmentContactsCheckBinding((ConstraintLayout) rootView, checkedContactsGroup,
          checkedContactsListView, divider, horizontalScrollView, noContacts, noContactsLayout,
          searchTextView, toTextView, binding_toolbar);
    }
    // id holds the first failing lookup in the order above, e.g. R.id.searchTextView when only
    // that view is absent. Its package:id/entry name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
