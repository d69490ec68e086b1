package de.belvezo.messenger.chat

import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.service.domain.Chat

abstract class InfoActivity: AbstractToolbarActivity() {

    override fun getLayout(): Int = R.layout.layout_empty

    /**
     * Read once, so that the changes made to it are kept. Null when the intent has no extras or no
     * "chat" entry.
     */
    private val chatExtra: Chat? by lazy { intent.extras?.getSerializable("chat") as Chat? }

    protected fun getChat(): Chat? = chatExtra

}
