/*
 * Pairs a chat with whether its media files should also be deleted.
 */
package de.belvezo.messenger.command

import de.belvezo.messenger.service.domain.Chat

data class CleanChat(
    var chat: Chat,
    var deleteMedia: Boolean
)
