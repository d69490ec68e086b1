/*
 * Chooses the status icon shown on outgoing messages and decides whether a message's transfer has
 * finished, both based on Message.State.
 */
package de.belvezo.messenger.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import de.belvezo.messenger.R
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.Message.State

object MessageStateUtil {
	/**
	 * Incoming messages are ignored, and an outgoing message must have a non-null state. For
	 * states without an icon, the view keeps its previous drawable and tint.
	 */
	fun update(context: Context, imageView: ImageView, message: Message, @ColorRes color: Int) {
		val state = message.state
		if (message.isFromMe) {
			val image = getImage(context, state!!)
			if (image != null) {
				imageView.setImageDrawable(image)
				imageView.setColorFilter(ContextCompat.getColor(context, color))
			}
		}
	}

	/**
	 * Five states have icons; any other state returns null.
	 */
	fun getImage(context: Context, state: Message.State): Drawable? {
		val imageId = when (state) {
			State.PROGRESS -> {
				R.drawable.ic_clock_white_18dp
			}
			State.DELIVERED -> {
				R.drawable.ic_check_white_18dp
			}
			State.RECEIPTED -> {
				R.drawable.ic_check_all_white_18dp
			}
			State.ERROR -> {
				R.drawable.ic_alert_circle_outline_white_18dp
			}
			State.REJECTED -> {
				R.drawable.ic_alert_decagram_white_18dp
			}
			else -> null
		}
		return imageId?.let { context.getDrawable(it) }
	}

	/**
	 * Returns false at once when State.contains reports ERROR. Otherwise the message must be fully
	 * downloaded and its state must be neither PROGRESS nor UNREAD.
	 */
	fun isTransferComplete(message: Message): Boolean {
		val state = message.state
		if (State.contains(state, State.ERROR)) {
			return false
		}
		return message.isCompleteDownloaded && !State.contains(state, State.PROGRESS, State.UNREAD)
	}
}
