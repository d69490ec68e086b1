package de.belvezo.messenger.service.comparator;

import de.belvezo.messenger.service.domain.Chat;

import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Sorts chats by most recent activity first, falling back to name order when a date is missing.
 */
public class ChatComparator implements Comparator<Chat> {

	@Override
	public int compare(Chat chat, Chat otherChat) {

		// A chat with no recorded activity is ordered by its creation date instead.
		final Date lastActivity = (chat.getLastActivity() != null) ? chat.getLastActivity() : chat.getCreated();
		final Date otherLastActivity = (otherChat.getLastActivity() != null) ? otherChat.getLastActivity() : otherChat.getCreated();

		if (lastActivity != null && otherLastActivity != null) {
			// The arguments are swapped so that newer dates sort first.
			return otherLastActivity.compareTo(lastActivity);
		}

		// A chat with a date sorts before a chat without one.
		if (lastActivity != null) {
			return -1;
		}
		if (otherLastActivity != null) {
			return 1;
		}

		// If neither chat has a date, both are ordered by lowercase name. Names must not be
		// null.
		final String chatName = chat.getName().toLowerCase(Locale.getDefault());
		final String otherChatName = otherChat.getName().toLowerCase(Locale.getDefault());
		return chatName.compareTo(otherChatName);
	}
}
