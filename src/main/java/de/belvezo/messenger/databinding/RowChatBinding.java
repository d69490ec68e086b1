/*
 * Holds typed references to the views of the row_chat layout, so callers reach the chat name, last
 * message and its date, state text and badge without looking up ids again. inflate builds the view
 * tree and passes it to bind; bind can also be called on a tree that already exists. bind finds
 * each required child by id, checking them in a fixed order, and only then runs the private
 * constructor. Each field is final and set once, so a binding stays tied to the one tree it was
 * built from.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class RowChatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BadgeLayoutBinding badgeLayout;

  @NonNull
  public final EmojiTextView chatNameText;

  @NonNull
  public final TextView lastMessageDateText;

  @NonNull
  public final EmojiTextView lastMessageText;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final EmojiTextView stateText;

  private RowChatBinding(@NonNull RelativeLayout rootView, @NonNull BadgeLayoutBinding badgeLayout,
      @NonNull EmojiTextView chatNameText, @NonNull TextView lastMessageDateText,
      @NonNull EmojiTextView lastMessageText, @NonNull LinearLayout linearLayout4,
      @NonNull EmojiTextView stateText) {
    this.rootView = rootView;
    this.badgeLayout = badgeLayout;
    this.chatNameText = chatNameText;
    this.lastMessageDateText = lastMessageDateText;
    this.lastMessageText = lastMessageText;
    this.linearLayout4 = linearLayout4;
    this.stateText = stateText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the returned root has no parent until the caller adds
    // it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given to the inflater only for layout params and is never attached here; the
    // explicit addView below does the attaching, so attachToParent true with a null parent throws
    // a NullPointerException.
    View root = inflater.inflate(R.layout.row_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowChatBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.badge_layout;
      View badgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (badgeLayout == null) {
        break missingId;
      }
      // The badge_layout child gets its own nested binding, stored in badgeLayout, so its inner
      // views are reached through that object.
      BadgeLayoutBinding binding_badgeLayout = BadgeLayoutBinding.bind(badgeLayout);

      id = R.id.chatNameText;
      EmojiTextView chatNameText = ViewBindings.findChildViewById(rootView, id);
      if (chatNameText == null) {
        break missingId;
      }

      id = R.id.lastMessageDateText;
      TextView lastMessageDateText = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageDateText == null) {
        break missingId;
      }

      id = R.id.lastMessageText;
      EmojiTextView lastMessageText = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageText == null) {
        break missingId;
      }

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.stateText;
      EmojiTextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed; the cast throws ClassCastException if the root is
      // not a RelativeLayout, a different failure from the missing-view error below.
      return new RowChatBinding((RelativeLayout) rootView, binding_badgeLayout, chatNameText,
          lastMessageDateText, lastMessageText, linearLayout4, stateText);
    }
    // id still holds the lookup that returned null; for example, if only stateText is absent, the
    // five earlier lookups pass and the message names the stateText id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
