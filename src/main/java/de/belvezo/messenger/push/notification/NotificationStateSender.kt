/*
 * Turns an incoming chat-state event into a State and hands it to ChatManager under the sender's
 * bare jid.
 */
package de.belvezo.messenger.push.notification

import android.content.Context

import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.State
import de.belvezo.messenger.service.domain.StateMode
import de.belvezo.messenger.util.JidUtil

import timber.log.Timber

object NotificationStateSender {

    private val TAG = NotificationStateSender::class.java.simpleName

    private val metadataRepository = ServiceManager.getInstance().metadataRepository

    fun send(context: Context, fromJid: String, toJid: String, stateMode: String, stateText: String?) {
        Timber.tag(TAG).d("Process state: from=$fromJid, to=$toJid, stateMode=$stateMode, stateText=$stateText")
        try {
            // valueOf matches enum names exactly and throws IllegalArgumentException for any other
            // text. That exception is caught below, so the event is only logged and dropped.
            val mode = StateMode.valueOf(stateMode)
            val bareJid = JidUtil.createBareJid(fromJid)
            // Without new text, the previously stored state text for this jid is kept together
            // with the new mode.
            val text = stateText ?: metadataRepository.getState(bareJid)
            val state = State(text, mode)
            ChatManager.updateState(context, bareJid, state)
        } catch (e: IllegalArgumentException) {
            Timber.tag(TAG).e(e, "Invalid state mode: $stateMode")
        }
    }

}
