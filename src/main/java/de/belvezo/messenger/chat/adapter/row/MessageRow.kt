package de.belvezo.messenger.chat.adapter.row

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.databinding.GroupHeaderBinding
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.DateUtil
import de.belvezo.messenger.util.MessageStateUtil

/**
 * Base of the message rows: bubble side and colour, timestamp, state icon and, for received group
 * messages, the sender header. A click toggles the selection of an open action mode, a long click
 * opens it; selected rows are shaded.
 */
abstract class MessageRow(
    val context: Context,
    itemView: View,
    val messageAdapter: MessageAdapter,
) : MessageBindRow(itemView), View.OnClickListener, View.OnLongClickListener {

    val bubbleCard: View = itemView.findViewById(R.id.bubble_card)
    val stateImageView: ImageView = itemView.findViewById(R.id.state_image_view)
    val timestampView: TextView = itemView.findViewById(R.id.timestamp_text_view)
    private val bubbleLayout: LinearLayout = itemView.findViewById(R.id.bubble_layout)
    private val groupHeader = GroupHeaderBinding.inflate(LayoutInflater.from(context), itemView.findViewById(R.id.group_header_container), true)

    /**
     * Set by a long click, so that LinkTouchListener swallows the release that follows it.
     */
    var isLongClick = false

    override fun bind(message: Message) {
        bubbleCard.setOnClickListener(this)
        bubbleCard.setOnLongClickListener(this)
        itemView.setBackgroundColor(context.getColor(if (messageAdapter.isSelected(message)) R.color.gray_transparent else R.color.disable_highlight))
        bubbleLayout.gravity = if (message.isFromMe) Gravity.END else Gravity.START
        bubbleCard.backgroundTintList = ColorStateList.valueOf(context.getColor(if (message.isFromMe) R.color.bubbleOut else R.color.bubbleIn))
        timestampView.text = DateUtil.prettyFormat(context, message.timestamp)
        stateImageView.visibility = if (message.isFromMe) View.VISIBLE else View.GONE
        MessageStateUtil.update(context, stateImageView, message, R.color.outgoingTimestampColor)
        groupHeader.root.visibility = if (message.isGroupMessage && !message.isFromMe) View.VISIBLE else View.GONE
        groupHeader.nameTextView.text = message.fromName
        groupHeader.profileNameTextView.text = message.fromProfileName
    }

    override fun onClick(view: View) {
        if (messageAdapter.actionModeHandler.update(bindingAdapterPosition)) {
            messageAdapter.notifyItemChanged(bindingAdapterPosition)
        }
    }

    override fun onLongClick(view: View): Boolean {
        isLongClick = true
        messageAdapter.actionModeHandler.open(bindingAdapterPosition)
        messageAdapter.notifyItemChanged(bindingAdapterPosition)
        return true
    }
}
