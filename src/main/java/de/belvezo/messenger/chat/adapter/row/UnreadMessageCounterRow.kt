package de.belvezo.messenger.chat.adapter.row

import android.content.Context
import android.view.View
import android.widget.TextView

import de.belvezo.messenger.R
import de.belvezo.messenger.service.domain.Message

/**
 * Row of the UnreadMessageCounter.
 */
class UnreadMessageCounterRow(private val context: Context, itemView: View) : MessageBindRow(itemView) {

    private val counterText: TextView = itemView.findViewById(R.id.counter_text)

    override fun bind(message: Message) {
        val count = (message as UnreadMessageCounter).numberOfUnreadMessages
        counterText.text = "$count ${context.getString(if (count == 1) R.string.unread_message else R.string.unread_messages)}"
    }
}
