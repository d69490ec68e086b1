/*
 * Binds the activity_verify layout to the fields of a phone-number form: two TextInputLayouts, a
 * country spinner, two EditTexts, two description texts, a content coordinator, the root layout
 * and a nested toolbar binding. inflate builds the tree and always ends in bind. bind fills each
 * field either by looking up an ID or, for verifyLayout, by taking the root itself. It throws on
 * the first required ID that cannot be found.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import de.belvezo.messenger.R;

public final class ActivityVerifyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout countryCodeLayout;

  @NonNull
  public final AppCompatSpinner countrySpinner;

  @NonNull
  public final EditText dialCodeText;

  @NonNull
  public final TextInputLayout phoneNumberLayout;

  @NonNull
  public final EditText phoneNumberText;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Found under the ID verify_content, unlike most IDs in this layout, which are camelCase and
   * match their field names.
   */
  @NonNull
  public final CoordinatorLayout verifyContent;

  /**
   * The root itself, so this field and getRoot return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout verifyLayout;

  @NonNull
  public final TextView verifyPhoneDescriptionView;

  @NonNull
  public final TextView verifySMSDescription;

  private ActivityVerifyBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout countryCodeLayout, @NonNull AppCompatSpinner countrySpinner,
      @NonNull EditText dialCodeText, @NonNull TextInputLayout phoneNumberLayout,
      @NonNull EditText phoneNumberText, @NonNull ToolbarBinding toolbar,
      @NonNull CoordinatorLayout verifyContent, @NonNull LinearLayout verifyLayout,
      @NonNull TextView verifyPhoneDescriptionView, @NonNull TextView verifySMSDescription) {
    this.rootView = rootView;
    this.countryCodeLayout = countryCodeLayout;
    this.countrySpinner = countrySpinner;
    this.dialCodeText = dialCodeText;
    this.phoneNumberLayout = phoneNumberLayout;
    this.phoneNumberText = phoneNumberText;
    this.toolbar = toolbar;
    this.verifyContent = verifyContent;
    this.verifyLayout = verifyLayout;
    this.verifyPhoneDescriptionView = verifyPhoneDescriptionView;
    this.verifySMSDescription = verifySMSDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached even when a parent is given. Attaching happens only on
    // request, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifyBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // IDs are checked from countryCodeLayout through verifySMSDescription, so the first one
      // absent in that sequence is the one named in the exception.
      id = R.id.countryCodeLayout;
      TextInputLayout countryCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeLayout == null) {
        break missingId;
      }

      id = R.id.countrySpinner;
      // The lookup's result is cast to AppCompatSpinner at this assignment. A view of another type
      // under this ID raises ClassCastException instead of the missing-view exception.
      AppCompatSpinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.dialCodeText;
      EditText dialCodeText = ViewBindings.findChildViewById(rootView, id);
      if (dialCodeText == null) {
        break missingId;
      }

      id = R.id.phoneNumberLayout;
      TextInputLayout phoneNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberLayout == null) {
        break missingId;
      }

      id = R.id.phoneNumberText;
      EditText phoneNumberText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Only the null check above guards the include. Whatever ToolbarBinding.bind requires inside
      // the toolbar is left to that method.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.verify_content;
      CoordinatorLayout verifyContent = ViewBindings.findChildViewById(rootView, id);
      if (verifyContent == null) {
        break missingId;
      }

      // No lookup and no update to id here. If a later lookup fails, id names that later view,
      // never this one.
      LinearLayout verifyLayout = (LinearLayout) rootView;

      id = R.id.verifyPhoneDescriptionView;
      TextView verifyPhoneDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (verifyPhoneDescriptionView == null) {
        break missingId;
      }

      id = R.id.verifySMSDescription;
      TextView verifySMSDescription = ViewBindings.findChildViewById(rootView, id);
      if (verifySMSDescription == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument. Both that argument and verifyLayout end
      // up pointing to one object.
      return new ActivityVerifyBinding((LinearLayout) rootView, countryCodeLayout, countrySpinner,
          dialCodeText, phoneNumberLayout, phoneNumberText, binding_toolbar, verifyContent,
          verifyLayout, verifyPhoneDescriptionView, verifySMSDescription);
    }
    // Reached only by a break. For example, a missing verifySMSDescription gives "Missing required
    // view with ID: " followed by a name of the form package:id/verifySMSDescription.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
