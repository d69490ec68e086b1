/*
 * Binds the activity_group_settings layout: a LinearLayout root with a toolbar and two included
 * blocks of the same SwitchSettingBinding type, one per setting. inflate builds the views and
 * calls bind. bind looks up permission, toolbar and visibility in that order and wraps each found
 * view in its nested binding straight away. It returns the holder, or throws on the first id that
 * is absent.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class ActivityGroupSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Separate instance from visibility even though both share one binding type; each wraps a
   * different included view.
   */
  @NonNull
  public final SwitchSettingBinding permission;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final SwitchSettingBinding visibility;

  private ActivityGroupSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchSettingBinding permission, @NonNull ToolbarBinding toolbar,
      @NonNull SwitchSettingBinding visibility) {
    this.rootView = rootView;
    this.permission = permission;
    this.toolbar = toolbar;
    this.visibility = visibility;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching, if requested, happens through
    // addView afterwards.
    View root = inflater.inflate(R.layout.activity_group_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupSettingsBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.permission;
      View permission = ViewBindings.findChildViewById(rootView, id);
      if (permission == null) {
        break missingId;
      }
      // Binding happens right after each lookup, so permission is already wrapped before toolbar
      // is searched for.
      SwitchSettingBinding binding_permission = SwitchSettingBinding.bind(permission);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Checked last, so if both toolbar and visibility are missing the message names toolbar.
      id = R.id.visibility;
      View visibility = ViewBindings.findChildViewById(rootView, id);
      if (visibility == null) {
        break missingId;
      }
      SwitchSettingBinding binding_visibility = SwitchSettingBinding.bind(visibility);

      // Passes the nested bindings, not the raw included views, so only their fields are reachable
      // from this object.
      return new ActivityGroupSettingsBinding((LinearLayout) rootView, binding_permission,
          binding_toolbar, binding_visibility);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
