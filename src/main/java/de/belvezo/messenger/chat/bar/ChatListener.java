/*
 * Host callbacks for sending attachments and typing state, reporting text edits, and reading the
 * chat.
 */
package de.belvezo.messenger.chat.bar;

import de.belvezo.messenger.service.domain.Chat;

import java.util.List;

public interface ChatListener {
    void sendAttachments(List<Attachment> attachments);
    void sendTyping(boolean isTyping);
    void onMessageTextChanged(CharSequence newText);
    Chat getChat();
}
