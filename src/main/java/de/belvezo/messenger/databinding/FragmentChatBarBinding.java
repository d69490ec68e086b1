/*
 * Gives typed access to the chat input bar: a message field, camera, emoji, giphy and attachment
 * buttons, and a button container. inflate builds the tree and hands it to bind. bind looks up six
 * children, takes the RelativeLayout root as chatBarRootLayout, and passes all seven with the root
 * to the private constructor. getRoot and chatBarRootLayout therefore return the same view.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;

public final class FragmentChatBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView attachmentButton;

  @NonNull
  public final ConstraintLayout buttonContainer;

  @NonNull
  public final ImageView cameraButton;

  /**
   * Same object as rootView, assigned in bind without a lookup.
   */
  @NonNull
  public final RelativeLayout chatBarRootLayout;

  @NonNull
  public final ImageView emojiButton;

  @NonNull
  public final ImageView giphyButton;

  @NonNull
  public final EmojiEditText messageTextField;

  /**
   * Four ImageView parameters sit among the others, so a reordered argument still compiles but
   * binds the wrong button; keep this order matched to the call in bind.
   */
  private FragmentChatBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView attachmentButton, @NonNull ConstraintLayout buttonContainer,
      @NonNull ImageView cameraButton, @NonNull RelativeLayout chatBarRootLayout,
      @NonNull ImageView emojiButton, @NonNull ImageView giphyButton,
      @NonNull EmojiEditText messageTextField) {
    this.rootView = rootView;
    this.attachmentButton = attachmentButton;
    this.buttonContainer = buttonContainer;
    this.cameraButton = cameraButton;
    this.chatBarRootLayout = chatBarRootLayout;
    this.emojiButton = emojiButton;
    this.giphyButton = giphyButton;
    this.messageTextField = messageTextField;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; addView below does the attaching, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_chat_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBarBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, reports its id.
    int id;
    missingId: {
      id = R.id.attachmentButton;
      ImageView attachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButton == null) {
        break missingId;
      }

      id = R.id.button_container;
      ConstraintLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.cameraButton;
      ImageView cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      // Set mid-sequence in field order with no null check, since rootView is a non-null argument;
      // a root that isn't a RelativeLayout throws ClassCastException here, before the remaining
      // lookups run.
      RelativeLayout chatBarRootLayout = (RelativeLayout) rootView;

      // Checking stops at the first gap: with emojiButton and giphyButton both absent, the message
      // names only emojiButton.
      id = R.id.emojiButton;
      ImageView emojiButton = ViewBindings.findChildViewById(rootView, id);
      if (emojiButton == null) {
        break missingId;
      }

      id = R.id.giphyButton;
      ImageView giphyButton = ViewBindings.findChildViewById(rootView, id);
      if (giphyButton == null) {
        break missingId;
      }

      id = R.id.messageTextField;
      EmojiEditText messageTextField = ViewBindings.findChildViewById(rootView, id);
      if (messageTextField == null) {
        break missingId;
      }

      return new FragmentChatBarBinding((RelativeLayout) rootView, attachmentButton, buttonContainer,
          cameraButton, chatBarRootLayout, emojiButton, giphyButton, messageTextField);
    }
    // id holds the failed lookup; getResourceName formats it as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
