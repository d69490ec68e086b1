/*
 * Binds the speech-to-text bar layout, a FrameLayout root holding one required EmojiEditText.
 * inflate builds the layout and passes the root to bind, which finds the field or throws, naming
 * its id.
 */
package de.belvezo.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;

public final class FragmentSpeechToTextBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmojiEditText speechInputField;

  private FragmentSpeechToTextBarBinding(@NonNull FrameLayout rootView,
      @NonNull EmojiEditText speechInputField) {
    this.rootView = rootView;
    this.speechInputField = speechInputField;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpeechToTextBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpeechToTextBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout root. Adding to the parent is
    // done below, and only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_speech_to_text_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpeechToTextBarBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // With a single lookup, any failure can only name speech_input_field.
    missingId: {
      id = R.id.speech_input_field;
      EmojiEditText speechInputField = ViewBindings.findChildViewById(rootView, id);
      if (speechInputField == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws a ClassCastException here, after the field was
      // already found.
      return new FragmentSpeechToTextBarBinding((FrameLayout) rootView, speechInputField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
