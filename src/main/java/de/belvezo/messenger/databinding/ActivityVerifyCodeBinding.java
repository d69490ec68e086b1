/*
 * Binds the activity_verify_code layout to a code entry field, a resend row with its progress bar,
 * button and text, a description text and a nested toolbar binding. inflate creates the tree and
 * passes it to bind. bind resolves the seven views in order, wraps the toolbar view with
 * ToolbarBinding.bind, and throws on the first absent ID. A returned binding therefore has every
 * field non-null.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

public final class ActivityVerifyCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText codeTextView;

  /**
   * Found under its own ID like the other views, rather than being the root.
   */
  @NonNull
  public final LinearLayout resendLayout;

  @NonNull
  public final ProgressBar resendProgressBar;

  @NonNull
  public final Button resendSMSButton;

  @NonNull
  public final TextView resendTextView;

  /**
   * A nested binding for the toolbar include, created during bind from the view under ID toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView verifyCodeDescriptionView;

  /**
   * Private, so bind is the only caller, and bind passes each value only after its null check.
   */
  private ActivityVerifyCodeBinding(@NonNull LinearLayout rootView,
      @NonNull EditText codeTextView, @NonNull LinearLayout resendLayout,
      @NonNull ProgressBar resendProgressBar, @NonNull Button resendSMSButton,
      @NonNull TextView resendTextView, @NonNull ToolbarBinding toolbar,
      @NonNull TextView verifyCodeDescriptionView) {
    this.rootView = rootView;
    this.codeTextView = codeTextView;
    this.resendLayout = resendLayout;
    this.resendProgressBar = resendProgressBar;
    this.resendSMSButton = resendSMSButton;
    this.resendTextView = resendTextView;
    this.toolbar = toolbar;
    this.verifyCodeDescriptionView = verifyCodeDescriptionView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifyCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifyCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root, so bind receives that
    // LinearLayout rather than the parent. addView then attaches it if the caller asked.
    View root = inflater.inflate(R.layout.activity_verify_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifyCodeBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Each ID is stored in id before its lookup. After a break, id therefore identifies the view
      // that failed.
      id = R.id.codeTextView;
      EditText codeTextView = ViewBindings.findChildViewById(rootView, id);
      if (codeTextView == null) {
        break missingId;
      }

      id = R.id.resendLayout;
      LinearLayout resendLayout = ViewBindings.findChildViewById(rootView, id);
      if (resendLayout == null) {
        break missingId;
      }

      id = R.id.resendProgressBar;
      // Typed lookups such as this one cast at the assignment, so a view of a different class
      // under the ID throws ClassCastException rather than reaching the missing-view path.
      ProgressBar resendProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (resendProgressBar == null) {
        break missingId;
      }

      id = R.id.resendSMSButton;
      Button resendSMSButton = ViewBindings.findChildViewById(rootView, id);
      if (resendSMSButton == null) {
        break missingId;
      }

      id = R.id.resendTextView;
      TextView resendTextView = ViewBindings.findChildViewById(rootView, id);
      if (resendTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before verifyCodeDescriptionView is checked. If that last view is missing, the
      // toolbar binding built here is discarded.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.verifyCodeDescriptionView;
      TextView verifyCodeDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeDescriptionView == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout fails here after
      // every lookup has succeeded.
      return new ActivityVerifyCodeBinding((LinearLayout) rootView, codeTextView, resendLayout,
          resendProgressBar, resendSMSButton, resendTextView, binding_toolbar,
          verifyCodeDescriptionView);
    }
    // getResourceName turns the numeric ID into a readable name of the form package:id/entry for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
