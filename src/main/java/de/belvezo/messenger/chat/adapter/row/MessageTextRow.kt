package de.belvezo.messenger.chat.adapter.row

import android.content.Context
import android.view.View

import com.vanniktech.emoji.EmojiTextView

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.service.domain.Message

/**
 * Row of a text message.
 */
class MessageTextRow(context: Context, itemView: View, messageAdapter: MessageAdapter) :
    MessageRow(context, itemView, messageAdapter) {

    private val messageTextView: EmojiTextView = itemView.findViewById(R.id.message_text_view)

    override fun bind(message: Message) {
        super.bind(message)
        messageTextView.text = message.text
        messageTextView.setOnLongClickListener(this)
        messageTextView.setOnTouchListener(LinkTouchListener(this))
    }
}
