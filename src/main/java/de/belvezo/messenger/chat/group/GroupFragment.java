/*
 * Form for a new group's subject and public flag. It fills the subject field and the switch from
 * the arguments, sets up the emoji keyboard, and shows a hint text carrying the configured website
 * link. The host calls validate before it reads getSubject and isPublicly. Toggling the switch
 * invalidates the host's options menu so the menu can switch between finish and forward.
 */
package de.belvezo.messenger.chat.group;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.keyboard.EmojiKeyboardManager;
import de.belvezo.messenger.media.keyboard.KeyBoardUtil;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.util.ComponentUtil;
import de.belvezo.messenger.util.TextBuilderKt;

public class GroupFragment extends Fragment {

    private EmojiEditText subjectTextView;
    private EmojiKeyboardManager emojiKeyboardManager;
    private TextInputLayout subjectLayout;
    private SwitchCompat switchView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);

        this.subjectLayout = view.findViewById(R.id.subjectLayout);
        this.subjectTextView = view.findViewById(R.id.subjectTextView);
        final ImageView emojiButton = view.findViewById(R.id.emojiButton);

        // The manager is kept in a field so that onDestroy can clean it up.
        emojiKeyboardManager = new EmojiKeyboardManager(requireActivity(), R.id.emoji_keyboard_fragment_container, emojiButton, subjectTextView).setup();

        // Arguments are optional; without them the field and the switch keep their layout
        // defaults.
        if (getArguments() != null) {
            String subject = getArguments().getString("subject");
            this.subjectTextView.setText(subject);
        }

        // The cursor goes after any preset subject, so typing continues from its end.
        ComponentUtil.setCursorAtEnd(this.subjectTextView);

        RelativeLayout publiclyLayout = view.findViewById(R.id.publicly_layout);
        ((TextView) publiclyLayout.findViewById(R.id.textView)).setText(R.string.publicly);
        TextView hintTextView = publiclyLayout.findViewById(R.id.hintTextView);
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.publicly_hint));
        // The website link is applied to the hint text, and LinkMovementMethod makes it tappable.
        TextBuilderKt.applyWebsiteLink(spannableStringBuilder, ServiceManager.getInstance().getConfigService().getWebsite());
        hintTextView.setText(spannableStringBuilder);
        hintTextView.setMovementMethod(LinkMovementMethod.getInstance());

        switchView = publiclyLayout.findViewById(R.id.switchView);
        if (getArguments() != null) {
            switchView.setChecked(getArguments().getBoolean("publicly"));
        }
        // Each toggle rebuilds the host's menu, which reads isPublicly to choose between finish
        // and forward.
        switchView.setOnClickListener(v -> requireActivity().invalidateOptionsMenu());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also clears any error left on the subject layout and detaches the switch listener.
        emojiKeyboardManager.cleanUp();
        ComponentUtil.setValid(subjectLayout);
        switchView.setOnClickListener(null);
    }

    public boolean validate() {
        Editable subject = subjectTextView.getText();
        // Only an empty subject fails. Whitespace such as " " passes, and so does a null Editable.
        if (subject != null && subject.toString().isEmpty()) {
            ComponentUtil.setError(
                    requireActivity(),
                    subjectLayout,
                    subjectTextView,
                    R.string.empty_subject);
            // On failure the error is shown on the layout, and the activity's menu handler returns
            // false, so the screen stays open.
            return false;
        }
        ComponentUtil.setValid(subjectLayout);
        // On success the keyboard is hidden before the activity moves on.
        KeyBoardUtil.hideKeyboard(requireContext(), subjectTextView);
        return true;
    }

    public String getSubject() {
        Editable subject = subjectTextView.getText();
        // Returns the text as typed, without trimming; it returns null only when the field has no
        // Editable.
        if (subject != null) {
            return subject.toString();
        }
        return null;
    }

    public boolean isPublicly() {
        // Read live from the switch, so it reflects the latest toggle.
        return switchView.isChecked();
    }

}
