/*
 * Base view holder for chat rows; each subclass fills its item view from a Message in bind.
 */
package de.belvezo.messenger.chat.adapter.row

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.belvezo.messenger.service.domain.Message

abstract class MessageBindRow(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(message: Message)

}
