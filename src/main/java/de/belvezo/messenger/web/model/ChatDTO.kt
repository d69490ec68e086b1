package de.belvezo.messenger.web.model

import de.belvezo.messenger.service.domain.Type

/**
 * A chat as the web client lists it; thumb is a Base64 image or null.
 */
class ChatDTO(val jid: String?, val name: String?, val state: String?, val type: Type?, val lastMessage: MessageDTO?, val thumb: String?)
