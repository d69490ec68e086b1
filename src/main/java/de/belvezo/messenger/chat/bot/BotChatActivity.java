package de.belvezo.messenger.chat.bot;

import de.belvezo.messenger.chat.AbstractChatActivity;

/**
 * Chat screen of a bot.
 */
public class BotChatActivity extends AbstractChatActivity {
}
