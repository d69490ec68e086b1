/*
 * Binds the dialog_speech layout, a LinearLayout root holding a TextView, an ImageView and an
 * EmojiTextView. inflate creates the tree without attaching and calls bind, which finds
 * currentTextView, speechButton and textView in that order. bind builds the binding only when all
 * three are present and otherwise throws a NullPointerException naming the first missing id.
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

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;

public final class DialogSpeechBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentTextView;

  /**
   * The layout's view under speechButton must be an ImageView or a subclass, since the lookup
   * result is assigned to this type.
   */
  @NonNull
  public final ImageView speechButton;

  /**
   * Typed with the emoji library's EmojiTextView, unlike currentTextView, which is a plain
   * TextView.
   */
  @NonNull
  public final EmojiTextView textView;

  private DialogSpeechBinding(@NonNull LinearLayout rootView, @NonNull TextView currentTextView,
      @NonNull ImageView speechButton, @NonNull EmojiTextView textView) {
    this.rootView = rootView;
    this.currentTextView = currentTextView;
    this.speechButton = speechButton;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSpeechBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSpeechBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_speech, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSpeechBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.currentTextView;
      TextView currentTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentTextView == null) {
        break missingId;
      }

      id = R.id.speechButton;
      ImageView speechButton = ViewBindings.findChildViewById(rootView, id);
      if (speechButton == null) {
        break missingId;
      }

      // Checked last, so it is named in the error only when both earlier views were found.
      id = R.id.textView;
      EmojiTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new DialogSpeechBinding((LinearLayout) rootView, currentTextView, speechButton, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
