/*
 * Shows the name field with its emoji keyboard and the profile visibility line on the registration
 * screen, and answers the hosting screen's questions about them. onCreateView finds the views and
 * sets up the keyboard, and the other methods rely on those views. The field publicly is the one
 * piece of state that the edit button, the result callback and isPublicly share. The visibility
 * screen opens with the current value, and its answer comes back through setPublicly, which
 * updates the field and the label together.
 */
package de.belvezo.messenger.registry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.vanniktech.emoji.EmojiEditText;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.keyboard.EmojiKeyboardManager;
import de.belvezo.messenger.media.keyboard.KeyBoardUtil;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.ComponentUtil;

/**
 * Name field and profile visibility below the picture of the registration screen. RegistryActivity
 * relies on validate(), getName(), isPublicly() and hideKeyboard().
 */
public class RegistryFragment extends Fragment {

    private EmojiEditText nameText;
    private TextInputLayout nameLayout;
    private TextView visibilityTextView;
    private EmojiKeyboardManager emojiKeyboardManager;
    private boolean publicly;

    /**
     * Registered here, before the fragment is created, as AndroidX requires. The visibility
     * screen answers with "profileVisibility" only when the switch was toggled.
     */
    private final ActivityResultLauncher<Intent> startForProfileVisibilityResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    // A result without the extra falls back to the current value, so the field and
                    // the label stay as they are.
                    setPublicly(result.getData().getBooleanExtra("profileVisibility", publicly));
                }
            });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registry, container, false);
        nameLayout = view.findViewById(R.id.nameLayout);
        nameText = view.findViewById(R.id.chatNameText);
        final ImageView emojiButton = view.findViewById(R.id.emoji_button);
        // The emoji keyboard goes into the container of the hosting ProfileImageFragment.
        emojiKeyboardManager = new EmojiKeyboardManager(requireActivity(), R.id.emoji_keyboard_fragment_container, emojiButton, nameText).setup();
        visibilityTextView = view.findViewById(R.id.visibilityTextView);
        // publicly starts false, so a new fragment shows the private label; a view built again
        // while the fragment lives shows the value already chosen.
        setPublicly(publicly);
        // The current value is handed over so that the visibility screen opens on it.
        view.findViewById(R.id.visibilityEditButton).setOnClickListener(v ->
                ActivityManager.openProfileVisibilityActivity(requireContext(), startForProfileVisibilityResult, publicly));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the setup() call made in onCreateView.
        emojiKeyboardManager.cleanUp();
    }

    private void setPublicly(boolean publicly) {
        this.publicly = publicly;
        // The field is written only here, together with the label, so isPublicly reports what the
        // label shows.
        visibilityTextView.setText(publicly ? R.string.publicly : R.string.privately);
    }

    /**
     * A name of only whitespace counts as empty.
     */
    public boolean validate() {
        // For example, "   " gives null, so the layout shows the empty_name error and false is
        // returned, while " Ann " passes.
        if (getName() == null) {
            ComponentUtil.setError(requireActivity(), nameLayout, nameText, R.string.empty_name);
            return false;
        }
        ComponentUtil.setValid(nameLayout);
        // The keyboard is hidden only on success, so after a failed try the user can go on typing.
        hideKeyboard();
        return true;
    }

    /**
     * The trimmed name, or null when there is none.
     */
    public String getName() {
        Editable name = nameText.getText();
        // The text is trimmed twice, once for the check and once for the result; "  Ann " returns
        // "Ann", while "   " and a null text both return null.
        return name == null || name.toString().trim().isEmpty() ? null : name.toString().trim();
    }

    public boolean isPublicly() {
        return publicly;
    }

    public void hideKeyboard() {
        KeyBoardUtil.hideKeyboard(requireContext(), nameText);
    }
}
