/*
 * Fills a bot chat's info screen. It inflates the layout and sets the public chip, the subject and
 * the description from a Chat that is read from the fragment arguments under the key "chat".
 */
package de.belvezo.messenger.chat.bot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.domain.Chat;

public class BotInfoFragment extends Fragment {

    private Chip publicChip;
    private EmojiTextView subjectTextView;
    private TextView descriptionTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bot_info, container, false);

        // The arguments must hold the chat; a missing argument bundle or chat would fail on the
        // lines that follow.
        final Chat chat = getChat();

        publicChip = view.findViewById(R.id.public_chip);
        // The chip is shown only for public chats and is removed from the layout otherwise.
        publicChip.setVisibility(chat.isPublicly() ? View.VISIBLE : View.GONE);

        subjectTextView = view.findViewById(R.id.subjectTextView);
        subjectTextView.setText(chat.getName());

        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(chat.getDescriptionText());

        return view;
    }

    private Chat getChat() {
        // The chat arrives as a Serializable and is cast back to Chat.
        return (Chat) getArguments().getSerializable("chat");
    }

}
