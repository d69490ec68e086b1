package de.belvezo.messenger.chat.adapter.row

import de.belvezo.messenger.service.domain.Message

/**
 * The divider item of the message list above the unread messages, with their number.
 */
class UnreadMessageCounter : Message() {
    var numberOfUnreadMessages = 0
}
