package de.belvezo.messenger.web.model

import de.belvezo.messenger.service.domain.Type

/**
 * A page of messages of one chat that the web client requests.
 */
class MessageRequestDTO(val jid: String?, val type: Type?, val page: Int, val max: Int)
