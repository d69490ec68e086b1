/*
 * Binds the contact_icon_metadata layout: a LinearLayout root with an ImageView and a TextView.
 * Both inflate overloads end in bind, which looks the two children up by id, first
 * metadataImageView and then profile_name_text_view. bind stops at the first one that is absent
 * and throws a NullPointerException carrying that resource name.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.belvezo.messenger.R;

/**
 * Instances come only from bind, since the constructor is private, so every field of a built
 * binding refers to a view that was found.
 */
public final class ContactIconMetadataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView metadataImageView;

  @NonNull
  public final TextView profileNameTextView;

  private ContactIconMetadataBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView metadataImageView, @NonNull TextView profileNameTextView) {
    this.rootView = rootView;
    this.metadataImageView = metadataImageView;
    this.profileNameTextView = profileNameTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactIconMetadataBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout parameters from a container and is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactIconMetadataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_icon_metadata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactIconMetadataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.metadataImageView;
      ImageView metadataImageView = ViewBindings.findChildViewById(rootView, id);
      if (metadataImageView == null) {
        break missingId;
      }

      // Reached only after the image view was found; if both views are missing, the error names
      // metadataImageView, not this id.
      id = R.id.profile_name_text_view;
      TextView profileNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (profileNameTextView == null) {
        break missingId;
      }

      return new ContactIconMetadataBinding((LinearLayout) rootView, metadataImageView,
          profileNameTextView);
    }
    // For example, "de.belvezo.messenger:id/profile_name_text_view" when only the name view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
