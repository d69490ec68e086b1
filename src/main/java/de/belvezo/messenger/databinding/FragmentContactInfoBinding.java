/*
 * Gives typed access to the contact info fragment's views: a chip group, two chips, a
 * RelativeLayout, and five sets of an ImageView, a sub-label and a value text for name, nickname,
 * phone number, state and last online. inflate builds the tree and passes it to bind. bind looks
 * up nineteen children in field order and hands them to the private constructor, with the root
 * doubling as userInfoLayout. Every field is assigned once there and is never null afterwards.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class FragmentContactInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final ImageView lastOnlineImageView;

  /**
   * The only RelativeLayout among the fields; findChildViewById searches all descendants, so the
   * other lookups succeed whether or not their views sit inside it.
   */
  @NonNull
  public final RelativeLayout lastOnlineLayout;

  @NonNull
  public final TextView lastOnlineSubLabel;

  @NonNull
  public final TextView lastOnlineTextView;

  @NonNull
  public final ImageView nameImageView;

  @NonNull
  public final TextView nameSubLabel;

  @NonNull
  public final EmojiTextView nameTextView;

  @NonNull
  public final ImageView nicknameImageView;

  @NonNull
  public final TextView nicknameSubLabel;

  @NonNull
  public final EmojiTextView nicknameTextView;

  @NonNull
  public final ImageView phoneNumberImageView;

  @NonNull
  public final TextView phoneNumberSubLabel;

  @NonNull
  public final TextView phoneNumberTextView;

  @NonNull
  public final Chip publicChip;

  @NonNull
  public final ImageView stateImageView;

  @NonNull
  public final TextView stateSubLabel;

  @NonNull
  public final EmojiTextView stateTextView;

  @NonNull
  public final Chip supporterChip;

  /**
   * Same object as rootView; bind assigns the root without looking it up.
   */
  @NonNull
  public final LinearLayout userInfoLayout;

  /**
   * Twenty-one parameters with heavily repeated types (five ImageView, seven TextView, three
   * EmojiTextView, two Chip) mean a swapped argument in bind compiles silently; keep this order
   * exactly as bind passes it.
   */
  private FragmentContactInfoBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup chipGroup,
      @NonNull ImageView lastOnlineImageView, @NonNull RelativeLayout lastOnlineLayout,
      @NonNull TextView lastOnlineSubLabel, @NonNull TextView lastOnlineTextView,
      @NonNull ImageView nameImageView, @NonNull TextView nameSubLabel,
      @NonNull EmojiTextView nameTextView, @NonNull ImageView nicknameImageView,
      @NonNull TextView nicknameSubLabel, @NonNull EmojiTextView nicknameTextView,
      @NonNull ImageView phoneNumberImageView, @NonNull TextView phoneNumberSubLabel,
      @NonNull TextView phoneNumberTextView, @NonNull Chip publicChip,
      @NonNull ImageView stateImageView, @NonNull TextView stateSubLabel,
      @NonNull EmojiTextView stateTextView, @NonNull Chip supporterChip,
      @NonNull LinearLayout userInfoLayout) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
    this.lastOnlineImageView = lastOnlineImageView;
    this.lastOnlineLayout = lastOnlineLayout;
    this.lastOnlineSubLabel = lastOnlineSubLabel;
    this.lastOnlineTextView = lastOnlineTextView;
    this.nameImageView = nameImageView;
    this.nameSubLabel = nameSubLabel;
    this.nameTextView = nameTextView;
    this.nicknameImageView = nicknameImageView;
    this.nicknameSubLabel = nicknameSubLabel;
    this.nicknameTextView = nicknameTextView;
    this.phoneNumberImageView = phoneNumberImageView;
    this.phoneNumberSubLabel = phoneNumberSubLabel;
    this.phoneNumberTextView = phoneNumberTextView;
    this.publicChip = publicChip;
    this.stateImageView = stateImageView;
    this.stateSubLabel = stateSubLabel;
    this.stateTextView = stateTextView;
    this.supporterChip = supporterChip;
    this.userInfoLayout = userInfoLayout;
  }

  /**
   * Returns the LinearLayout that bind cast the root to, the same object as userInfoLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here; attaching is left to addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_contact_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, reports its id.
    int id;
    missingId: {
      // Lookups run in field order and the first gap ends them: with both nicknameTextView and
      // supporter_chip absent, id is left at nicknameTextView and only that name is reported.
      id = R.id.chip_group;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.lastOnlineImageView;
      ImageView lastOnlineImageView = ViewBindings.findChildViewById(rootView, id);
      if (lastOnlineImageView == null) {
        break missingId;
      }

      id = R.id.lastOnlineLayout;
      RelativeLayout lastOnlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastOnlineLayout == null) {
        break missingId;
      }

      id = R.id.lastOnlineSubLabel;
      TextView lastOnlineSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (lastOnlineSubLabel == null) {
        break missingId;
      }

      id = R.id.lastOnlineTextView;
      TextView lastOnlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (lastOnlineTextView == null) {
        break missingId;
      }

      id = R.id.nameImageView;
      ImageView nameImageView = ViewBindings.findChildViewById(rootView, id);
      if (nameImageView == null) {
        break missingId;
      }

      id = R.id.nameSubLabel;
      TextView nameSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameSubLabel == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      EmojiTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.nicknameImageView;
      ImageView nicknameImageView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameImageView == null) {
        break missingId;
      }

      id = R.id.nicknameSubLabel;
      TextView nicknameSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (nicknameSubLabel == null) {
        break missingId;
      }

      id = R.id.nicknameTextView;
      EmojiTextView nicknameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameTextView == null) {
        break missingId;
      }

      id = R.id.phoneNumberImageView;
      ImageView phoneNumberImageView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberImageView == null) {
        break missingId;
      }

      id = R.id.phoneNumberSubLabel;
      TextView phoneNumberSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberSubLabel == null) {
        break missingId;
      }

      id = R.id.phoneNumberTextView;
      TextView phoneNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberTextView == null) {
        break missingId;
      }

      // Each chip is found by its own id anywhere under the root, so publicChip needs no access
      // through chipGroup.
      id = R.id.public_chip;
      Chip publicChip = ViewBindings.findChildViewById(rootView, id);
      if (publicChip == null) {
        break missingId;
      }

      // The layout ids mix snake_case and camelCase; each lookup must use the exact R.id name,
      // such as state_image_view for stateImageView.
      id = R.id.state_image_view;
      ImageView stateImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateImageView == null) {
        break missingId;
      }

      id = R.id.stateSubLabel;
      TextView stateSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (stateSubLabel == null) {
        break missingId;
      }

      id = R.id.stateTextView;
      EmojiTextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      id = R.id.supporter_chip;
      Chip supporterChip = ViewBindings.findChildViewById(rootView, id);
      if (supporterChip == null) {
        break missingId;
      }

      // No check here, since rootView is a non-null argument; the cast throws ClassCastException
      // if the layout's top element is not a LinearLayout.
      LinearLayout userInfoLayout = (LinearLayout) rootView;

      // Passing rootView twice, as itself and as userInfoLayout, is what makes getRoot and the
      // userInfoLayout field the same view.
      return new FragmentContactInfoBinding((LinearLayout) rootView, chipGroup, lastOnlineImageView,
          lastOnlineLayout, lastOnlineSubLabel, lastOnlineTextView, nameImageView, nameSubLabel,
          nameTextView, nicknameImageView, nicknameSubLabel, nicknameTextView, phoneNumberImageView,
          phoneNumberSubLabel, phoneNumberTextView, publicChip, stateImageView, stateSubLabel,
          stateTextView, supporterChip, userInfoLayout);
    }
    // getResourceName renders the failed id as package:type/entry, so the message names the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
