/*
 * Binds the activity_backup_restore layout: a LinearLayout root with a backup section and a
 * restore section, each holding a title, description, icon and button, plus a separator and an
 * included toolbar. inflate creates the hierarchy and delegates to bind. bind resolves every
 * required child in a fixed order and stops at the first one missing. The toolbar is not kept as a
 * raw view but wrapped in its own ToolbarBinding, so callers reach its widgets through that nested
 * object.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class ActivityBackupRestoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backupButton;

  @NonNull
  public final TextView backupDescription;

  @NonNull
  public final ImageView backupIcon;

  /**
   * Found by id below the root, so it is a descendant and not the same object as rootView despite
   * its name.
   */
  @NonNull
  public final LinearLayout backupRestoreRootLayout;

  @NonNull
  public final LinearLayout backupSection;

  @NonNull
  public final TextView backupTitle;

  @NonNull
  public final Button restoreButton;

  @NonNull
  public final TextView restoreDescription;

  @NonNull
  public final ImageView restoreIcon;

  @NonNull
  public final LinearLayout restoreSection;

  @NonNull
  public final TextView restoreTitle;

  @NonNull
  public final View separator;

  /**
   * Holds the nested binding built from the view with the toolbar id, not that view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityBackupRestoreBinding(@NonNull LinearLayout rootView,
      @NonNull Button backupButton, @NonNull TextView backupDescription,
      @NonNull ImageView backupIcon, @NonNull LinearLayout backupRestoreRootLayout,
      @NonNull LinearLayout backupSection, @NonNull TextView backupTitle,
      @NonNull Button restoreButton, @NonNull TextView restoreDescription,
      @NonNull ImageView restoreIcon, @NonNull LinearLayout restoreSection,
      @NonNull TextView restoreTitle, @NonNull View separator, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.backupButton = backupButton;
    this.backupDescription = backupDescription;
    this.backupIcon = backupIcon;
    this.backupRestoreRootLayout = backupRestoreRootLayout;
    this.backupSection = backupSection;
    this.backupTitle = backupTitle;
    this.restoreButton = restoreButton;
    this.restoreDescription = restoreDescription;
    this.restoreIcon = restoreIcon;
    this.restoreSection = restoreSection;
    this.restoreTitle = restoreTitle;
    this.separator = separator;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackupRestoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackupRestoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterwards only when asked, so the one-argument
    // overload yields a detached hierarchy with no parent layout parameters.
    View root = inflater.inflate(R.layout.activity_backup_restore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBackupRestoreBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // Each step stores its id before searching, so a break leaves id naming the view that failed.
    // For example, if backup_title is missing, the six lookups before it succeed, the break
    // happens with id equal to R.id.backup_title, and restore_button onward is never checked.
    missingId: {
      id = R.id.backup_button;
      Button backupButton = ViewBindings.findChildViewById(rootView, id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.backup_description;
      TextView backupDescription = ViewBindings.findChildViewById(rootView, id);
      if (backupDescription == null) {
        break missingId;
      }

      id = R.id.backup_icon;
      ImageView backupIcon = ViewBindings.findChildViewById(rootView, id);
      if (backupIcon == null) {
        break missingId;
      }

      id = R.id.backup_restore_root_layout;
      LinearLayout backupRestoreRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (backupRestoreRootLayout == null) {
        break missingId;
      }

      id = R.id.backup_section;
      LinearLayout backupSection = ViewBindings.findChildViewById(rootView, id);
      if (backupSection == null) {
        break missingId;
      }

      id = R.id.backup_title;
      TextView backupTitle = ViewBindings.findChildViewById(rootView, id);
      if (backupTitle == null) {
        break missingId;
      }

      id = R.id.restore_button;
      Button restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.restore_description;
      TextView restoreDescription = ViewBindings.findChildViewById(rootView, id);
      if (restoreDescription == null) {
        break missingId;
      }

      id = R.id.restore_icon;
      ImageView restoreIcon = ViewBindings.findChildViewById(rootView, id);
      if (restoreIcon == null) {
        break missingId;
      }

      id = R.id.restore_section;
      LinearLayout restoreSection = ViewBindings.findChildViewById(rootView, id);
      if (restoreSection == null) {
        break missingId;
      }

      id = R.id.restore_title;
      TextView restoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (restoreTitle == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because its widgets are resolved by ToolbarBinding.bind on the
      // next line instead of here.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast runs only after every lookup succeeded, so a root of the wrong type surfaces as
      // ClassCastException, not as a missing-view error.
      return new ActivityBackupRestoreBinding((LinearLayout) rootView, backupButton,
          backupDescription, backupIcon, backupRestoreRootLayout, backupSection, backupTitle,
          restoreButton, restoreDescription, restoreIcon, restoreSection, restoreTitle, separator,
          binding_toolbar);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
