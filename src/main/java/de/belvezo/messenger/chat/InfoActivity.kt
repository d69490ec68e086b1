package de.belvezo.messenger.chat

import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.service.domain.Chat

abstract class InfoActivity: AbstractToolbarActivity() {

    override fun getLayout(): Int = R.layout.layout_empty

    /**
     * Returns null when the intent has no extras or no "chat" entry.
     */
    protected fun getChat(): Chat? = intent.extras?.getSerializable("chat") as Chat?

}
