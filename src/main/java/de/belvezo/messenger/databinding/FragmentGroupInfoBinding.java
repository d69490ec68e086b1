/*
 * Holds typed references to the views of the group info layout, so callers reach them through
 * fields instead of repeated id lookups. Both inflate overloads create the view tree and hand it
 * to bind, and bind can also be called directly on a tree inflated elsewhere. bind looks up each
 * required child by id in a fixed order and passes all of them to the private constructor. An
 * instance is built only when every lookup succeeds, so every field is non-null once a binding
 * exists. The root is a LinearLayout, and getRoot returns it.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import de.belvezo.messenger.util.list.ContextMenuRecyclerView;

/**
 * Instances come only from bind, since the constructor is private; every field is final and is set
 * once there.
 */
public final class FragmentGroupInfoBinding implements ViewBinding {
  /**
   * Root of the bound tree; the same object is also exposed as groupInfoLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addParticipantsButton;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView descriptionImageView;

  @NonNull
  public final RelativeLayout descriptionLayout;

  @NonNull
  public final EmojiTextView descriptionTextView;

  @NonNull
  public final ImageView editDescriptionButton;

  @NonNull
  public final ImageView editSubjectButton;

  /**
   * Not found by id: bind casts the root itself into this field, so this field and getRoot()
   * return one object.
   */
  @NonNull
  public final LinearLayout groupInfoLayout;

  @NonNull
  public final Button joinButton;

  @NonNull
  public final Button leaveButton;

  @NonNull
  public final LinearLayout participantsLayout;

  @NonNull
  public final TextView participantsTitle;

  @NonNull
  public final LinearLayout participantsTitleLayout;

  @NonNull
  public final ContextMenuRecyclerView participiantList;

  @NonNull
  public final Chip publicChip;

  @NonNull
  public final Chip readOnlyChip;

  @NonNull
  public final TextView subject;

  @NonNull
  public final ImageView subjectImageView;

  @NonNull
  public final EmojiTextView subjectTextView;

  /**
   * Called only from bind, after all lookups have succeeded. Many parameters share a type (three
   * Buttons, five ImageViews), so two swapped arguments in the call would still compile and wire
   * the wrong view to a field.
   */
  private FragmentGroupInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addParticipantsButton, @NonNull ChipGroup chipGroup,
      @NonNull Button deleteButton, @NonNull TextView description,
      @NonNull ImageView descriptionImageView, @NonNull RelativeLayout descriptionLayout,
      @NonNull EmojiTextView descriptionTextView, @NonNull ImageView editDescriptionButton,
      @NonNull ImageView editSubjectButton, @NonNull LinearLayout groupInfoLayout,
      @NonNull Button joinButton, @NonNull Button leaveButton,
      @NonNull LinearLayout participantsLayout, @NonNull TextView participantsTitle,
      @NonNull LinearLayout participantsTitleLayout,
      @NonNull ContextMenuRecyclerView participiantList, @NonNull Chip publicChip,
      @NonNull Chip readOnlyChip, @NonNull TextView subject, @NonNull ImageView subjectImageView,
      @NonNull EmojiTextView subjectTextView) {
    this.rootView = rootView;
    this.addParticipantsButton = addParticipantsButton;
    this.chipGroup = chipGroup;
    this.deleteButton = deleteButton;
    this.description = description;
    this.descriptionImageView = descriptionImageView;
    this.descriptionLayout = descriptionLayout;
    this.descriptionTextView = descriptionTextView;
    this.editDescriptionButton = editDescriptionButton;
    this.editSubjectButton = editSubjectButton;
    this.groupInfoLayout = groupInfoLayout;
    this.joinButton = joinButton;
    this.leaveButton = leaveButton;
    this.participantsLayout = participantsLayout;
    this.participantsTitle = participantsTitle;
    this.participantsTitleLayout = participantsTitleLayout;
    this.participiantList = participiantList;
    this.publicChip = publicChip;
    this.readOnlyChip = readOnlyChip;
    this.subject = subject;
    this.subjectImageView = subjectImageView;
    this.subjectTextView = subjectTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static FragmentGroupInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false still lets the inflater build layout params for
    // the root from parent's type. Attaching happens separately below so that bind always receives
    // the layout root; inflating with attach set to true would return parent instead.
    View root = inflater.inflate(R.layout.fragment_group_info, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree carries these ids, but rootView itself must be a LinearLayout or
   * the casts below fail with ClassCastException.
   */
  @NonNull
  public static FragmentGroupInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view is reported by name.
    int id;
    // Labelled block: a failed lookup breaks out past the return and lands on the error path with
    // id still holding the id that was not found.
    missingId: {
      id = R.id.addParticipantsButton;
      // The view type is inferred from the variable. If another kind of view carries this id, the
      // assignment throws ClassCastException rather than yielding null.
      ImageView addParticipantsButton = ViewBindings.findChildViewById(rootView, id);
      if (addParticipantsButton == null) {
        break missingId;
      }

      id = R.id.chip_group;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.delete_button;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.descriptionImageView;
      ImageView descriptionImageView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionImageView == null) {
        break missingId;
      }

      id = R.id.descriptionLayout;
      RelativeLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      EmojiTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.editDescriptionButton;
      ImageView editDescriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (editDescriptionButton == null) {
        break missingId;
      }

      id = R.id.editSubjectButton;
      ImageView editSubjectButton = ViewBindings.findChildViewById(rootView, id);
      if (editSubjectButton == null) {
        break missingId;
      }

      // No lookup and no id assignment here. If a later lookup fails, id names that later view,
      // never this one.
      LinearLayout groupInfoLayout = (LinearLayout) rootView;

      id = R.id.join_button;
      Button joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.leave_button;
      Button leaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveButton == null) {
        break missingId;
      }

      id = R.id.participantsLayout;
      LinearLayout participantsLayout = ViewBindings.findChildViewById(rootView, id);
      if (participantsLayout == null) {
        break missingId;
      }

      id = R.id.participantsTitle;
      TextView participantsTitle = ViewBindings.findChildViewById(rootView, id);
      if (participantsTitle == null) {
        break missingId;
      }

      id = R.id.participantsTitleLayout;
      LinearLayout participantsTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (participantsTitleLayout == null) {
        break missingId;
      }

      id = R.id.participiantList;
      ContextMenuRecyclerView participiantList = ViewBindings.findChildViewById(rootView, id);
      if (participiantList == null) {
        break missingId;
      }

      id = R.id.public_chip;
      Chip publicChip = ViewBindings.findChildViewById(rootView, id);
      if (publicChip == null) {
        break missingId;
      }

      id = R.id.read_only_chip;
      Chip readOnlyChip = ViewBindings.findChildViewById(rootView, id);
      if (readOnlyChip == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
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

      // rootView is passed twice, once as the root and once as groupInfoLayout.
      return new FragmentGroupInfoBinding((LinearLayout) rootView, addParticipantsButton, chipGroup,
          deleteButton, description, descriptionImageView, descriptionLayout, descriptionTextView,
          editDescriptionButton, editSubjectButton, groupInfoLayout, joinButton, leaveButton,
          participantsLayout, participantsTitle, participantsTitleLayout, participiantList,
          publicChip, readOnlyChip, subject, subjectImageView, subjectTextView);
    }
    // getResourceName turns the numeric id into its package:type/name form. For example, a missing
    // join button yields a message ending in id/join_button.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a layout that lacks a required view fails when bound
    // rather than at the first field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
