/*
 * Gives typed access to the bot info fragment's views: a chip group with a public chip,
 * description and subject views with their images, and name and phone number sub-labels. inflate
 * builds the tree and calls bind, which looks up eight children in field order and passes them,
 * with the root, to the private constructor. The root serves twice, as getRoot's value and as
 * userInfoLayout, so both refer to one LinearLayout.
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

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class FragmentBotInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final ImageView descriptionImageView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView nameSubLabel;

  @NonNull
  public final TextView phoneNumberSubLabel;

  @NonNull
  public final Chip publicChip;

  @NonNull
  public final ImageView subjectImageView;

  @NonNull
  public final EmojiTextView subjectTextView;

  /**
   * Same object as rootView; bind assigns the root to it without a lookup.
   */
  @NonNull
  public final LinearLayout userInfoLayout;

  /**
   * Several parameters share a type (three TextView and two ImageView), so a swapped argument in
   * bind would compile and bind the wrong view; keep this order in step with the call in bind.
   */
  private FragmentBotInfoBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup chipGroup,
      @NonNull ImageView descriptionImageView, @NonNull TextView descriptionTextView,
      @NonNull TextView nameSubLabel, @NonNull TextView phoneNumberSubLabel,
      @NonNull Chip publicChip, @NonNull ImageView subjectImageView,
      @NonNull EmojiTextView subjectTextView, @NonNull LinearLayout userInfoLayout) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
    this.descriptionImageView = descriptionImageView;
    this.descriptionTextView = descriptionTextView;
    this.nameSubLabel = nameSubLabel;
    this.phoneNumberSubLabel = phoneNumberSubLabel;
    this.publicChip = publicChip;
    this.subjectImageView = subjectImageView;
    this.subjectTextView = subjectTextView;
    this.userInfoLayout = userInfoLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBotInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBotInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching happens below via addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bot_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBotInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, reports its id.
    int id;
    missingId: {
      // Ids are checked in field order, so if both chip_group and public_chip are absent, the
      // error names only chip_group.
      id = R.id.chip_group;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.descriptionImageView;
      ImageView descriptionImageView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionImageView == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.nameSubLabel;
      TextView nameSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameSubLabel == null) {
        break missingId;
      }

      id = R.id.phoneNumberSubLabel;
      TextView phoneNumberSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberSubLabel == null) {
        break missingId;
      }

      id = R.id.public_chip;
      Chip publicChip = ViewBindings.findChildViewById(rootView, id);
      if (publicChip == null) {
        break missingId;
      }

      id = R.id.subjectImageView;
      ImageView subjectImageView = ViewBindings.findChildViewById(rootView, id);
      if (subjectImageView == null) {
        break missingId;
      }

      id = R.id.subjectTextView;
      EmojiTextView subjectTextView = ViewBindings.findChildViewById(rootView, id);
      if (subjectTextView == null) {
        break missingId;
      }

      // userInfoLayout needs no check: it is the root cast to LinearLayout, and a root of another
      // type fails here with ClassCastException.
      LinearLayout userInfoLayout = (LinearLayout) rootView;

      return new FragmentBotInfoBinding((LinearLayout) rootView, chipGroup, descriptionImageView,
          descriptionTextView, nameSubLabel, phoneNumberSubLabel, publicChip, subjectImageView,
          subjectTextView, userInfoLayout);
    }
    // getResourceName expands the failed id into package:type/entry form for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
