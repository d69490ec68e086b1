/*
 * Drives a contextual action bar for selecting chat messages. open starts the mode and toggles a
 * message, update toggles messages only while the mode is active, and emptying the selection
 * finishes the mode. Each prepare pass loads the selection into the command objects, shows only
 * the menu items whose commands apply, and puts the selection count in the title. Ending the mode
 * clears the adapter's selection and resets the handler.
 */
package de.belvezo.messenger.chat.menu

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import de.belvezo.messenger.R
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.command.DeleteMessagesCommand
import de.belvezo.messenger.command.ForwardCommand
import de.belvezo.messenger.command.PlayCallback
import de.belvezo.messenger.command.PlayCommand
import de.belvezo.messenger.command.SendMessageCommand
import de.belvezo.messenger.command.ShareCommand
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.list.ActionModeHandler
import org.apache.commons.collections4.CollectionUtils

/**
 * Custom ActionModeCallback.
 */
class ContextMenuHandler(private val activity: AppCompatActivity, private val callback: ContextMenuCallback) :
		ActionModeHandler, ActionMode.Callback {

	/**
	 * Non-null exactly while the mode is shown: set by open and cleared in onDestroyActionMode.
	 */
	private var actionMode: ActionMode? = null
	private val shareCommand = ShareCommand(activity)
	private val sendMessageCommand = SendMessageCommand(activity)
	private val forwardCommand = ForwardCommand(activity)
	private val playCommand = PlayCommand(activity)
	private val deleteMessagesCommand = DeleteMessagesCommand(activity)

	override fun update(position: Int): Boolean {
		callback.closeKeyBoard()
		// Returns false when no mode is active or the position is -1, leaving the event unhandled
		// here.
		if (isActive() && position != INVALID_POSITION) {
			toggleSelection(position)
			return true
		}
		return false
	}

	override fun open(position: Int) {
		if (!isActive()) {
			actionMode = activity.startSupportActionMode(this)
		}
		toggleSelection(position)
	}

	override fun isActive(): Boolean {
		return actionMode != null
	}

	fun close() {
		actionMode?.finish()
	}

	private fun toggleSelection(position: Int) {
		val messageAdapter = callback.messageAdapter
		val message = messageAdapter.getItem(position) as Message
		messageAdapter.toggleSelection(message)
		val selectedItemCount = messageAdapter.selectedItemCount
		val localActionMode = actionMode
		// Deselecting the last message finishes the mode, whose destroy callback clears the
		// selection; otherwise invalidate reruns onPrepareActionMode to refresh the title and
		// items.
		if (selectedItemCount == 0) {
			localActionMode?.finish()
		} else {
			localActionMode?.invalidate()
		}
	}

	override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
		mode?.menuInflater?.inflate(R.menu.context_voice_chat, menu)
		return true
	}

	override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
		val messageAdapter = callback.messageAdapter
		val messages = messageAdapter.selectedItems
		val message = messages.firstOrNull()
		shareCommand.value = messages
		forwardCommand.value = messages
		deleteMessagesCommand.value = messages
		// Both single-message commands are reset first, so values from an earlier selection never
		// stay enabled.
		sendMessageCommand.value = null
		playCommand.value = null
		if (message != null) {
			// The send command takes the first selected message, and play is offered only when
			// exactly one message is selected.
			sendMessageCommand.setValue(message, messageAdapter.publicly)
			if (messages.size == 1) {
				playCommand.setValue(message, playCallback)
			}
		}
		mode?.title = messageAdapter.selectedItemCount.toString()

		val hasTextMessage = hasTextMessage()
		menu?.run {
			// The indexes follow the item order of the context_voice_chat menu; items 0 and 4 show
			// when any selected message has text.
			getItem(0).isVisible = hasTextMessage
			getItem(1).isVisible = forwardCommand.isEnabled
			getItem(2).isVisible = shareCommand.isEnabled
			// Item 3 needs the first selected message to be a group message that was not sent by
			// this user.
			getItem(3).isVisible =
				message?.type == Type.GROUP && !message.isFromMe && sendMessageCommand.isEnabled
			getItem(4).isVisible = hasTextMessage
			getItem(5).isVisible = playCommand.isEnabled
			getItem(6).isVisible = deleteMessagesCommand.isEnabled
		}
		return true
	}

	override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
		val messageAdapter = callback.messageAdapter
		when (item?.itemId) {
			R.id.copy -> {
				val strBuilder = StringBuilder()
				val messageIterator = messageAdapter.selectedItems.iterator()
				while (messageIterator.hasNext()) {
					val message = messageIterator.next()
					if (message.hasText()) {
						// A newline goes only between texts, so the texts "a" and "b" copy as
						// "a\nb" and messages without text add nothing.
						if (strBuilder.isNotEmpty()) {
							strBuilder.append("\n")
						}
						strBuilder.append(message.text)
					}
				}
				val clipboard =
					activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
				val clip = ClipData.newPlainText("text/plain", strBuilder.toString())
				clipboard.setPrimaryClip(clip)
				mode?.finish()
				Toast.makeText(activity, R.string.copy_confirm, Toast.LENGTH_LONG).show()
			}
			R.id.delete -> {
				deleteMessagesCommand.execute()
			}
			R.id.read -> {
				val messages = messageAdapter.selectedItems
				// Only messages with text are read aloud, in the order that selectedItems yields
				// them.
				val snippets =
					CollectionUtils.collect(CollectionUtils.select(messages) { it.hasText() }) { it.text }
				mode?.finish()
				DialogUtil.openSpeechDialog(activity, snippets)
			}
			R.id.write_message -> {
				sendMessageCommand.execute()
				close()
			}
			R.id.forward -> {
				forwardCommand.execute()
				close()
			}
			R.id.share -> {
				shareCommand.execute()
				close()
			}
			R.id.play -> {
				close()
				// Play runs 500 ms after close is requested rather than at once.
				Handler(Looper.getMainLooper()).postDelayed({
					playCommand.execute()
				}, 500)
			}
		}
		return true
	}

	/**
	 * Returns the view holder of the first selected message if it implements PlayCallback, else
	 * null, for example when that row is not laid out.
	 */
	private val playCallback: PlayCallback?
		get() {
			val messageAdapter = callback.messageAdapter
			val messages = messageAdapter.selectedItems
			val position = messageAdapter.getItemPosition(messages.firstOrNull())
			val holder = callback.getRecyclerView().findViewHolderForAdapterPosition(position)
			return if (holder is PlayCallback) {
				holder
			} else {
				null
			}
		}

	private fun hasTextMessage(): Boolean {
		return callback.messageAdapter.selectedItems.any { it.hasText() }
	}

	override fun onDestroyActionMode(mode: ActionMode?) {
		// Runs however the mode ends, and nulling actionMode makes isActive false for the next
		// open.
		callback.messageAdapter.clearSelection()
		actionMode = null
	}

	interface ContextMenuCallback {
		val messageAdapter: MessageAdapter
		fun getRecyclerView(): RecyclerView
		fun closeKeyBoard()
		fun getRootLayout(): View?
		fun getJid(): String?
	}

	private companion object {
		/**
		 * The position that update treats as no item.
		 */
		const val INVALID_POSITION = -1
	}
}
