/*
 * Renders a chat's messages in a selectable list, choosing a row kind per message. getItemViewType
 * maps each message to a view type by its media MIME type, or marks it as an unread counter or
 * plain text. onCreateViewHolder inflates the matching layout and row class, and onBindViewHolder
 * passes the message to any row that implements MessageBindRow. Audio rows share one
 * AudioRowController owned by the adapter.
 */
package de.belvezo.messenger.chat.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.SaveInAlbumPermissionManager
import de.belvezo.messenger.chat.adapter.row.AudioRow
import de.belvezo.messenger.chat.adapter.row.AudioRowController
import de.belvezo.messenger.chat.adapter.row.DocumentRow
import de.belvezo.messenger.chat.adapter.row.GifRow
import de.belvezo.messenger.chat.adapter.row.ImageVideoRow
import de.belvezo.messenger.chat.adapter.row.MessageBindRow
import de.belvezo.messenger.chat.adapter.row.MessageTextRow
import de.belvezo.messenger.chat.adapter.row.UnreadMessageCounter
import de.belvezo.messenger.chat.adapter.row.UnreadMessageCounterRow
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.list.ActionModeHandler
import de.belvezo.messenger.util.list.SelectAdapter

class MessageAdapter(
    activity: Activity?,
    val rootLayout: View,
    val actionModeHandler: ActionModeHandler,
    val saveInAlbumPermissionManager: SaveInAlbumPermissionManager? = null,
) : SelectAdapter<RecyclerView.ViewHolder, Message>(activity) {

    var publicly = false
    /**
     * One controller instance is created with this adapter and handed to every AudioRow the
     * adapter creates.
     */
    var audioController: AudioRowController = AudioRowController(this)

    override fun getItemViewType(position: Int): Int {
        val message = getItem(position)
        return when {
            // Checks run in order and the first match wins, so GIF is tested before image and
            // anything unrecognised becomes a document row.
            message.hasMedia() -> when {
                MimeType.isGif(message.mimeType) -> GIF_TYPE
                MimeType.isImage(message.mimeType) -> IMAGE_TYPE
                MimeType.isAudio(message.mimeType) -> AUDIO_TYPE
                MimeType.isVideo(message.mimeType) -> VIDEO_TYPE
                else -> DOCUMENT_TYPE
            }
            // A counter is only recognised when the item has no media.
            message is UnreadMessageCounter -> UNREAD_MESSAGE_COUNTER_TYPE
            else -> MESSAGE_TEXT_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            MESSAGE_TEXT_TYPE -> MessageTextRow(context, inflater.inflate(R.layout.row_message_text, parent, false), this)
            // Image and video share one row class and layout. They keep separate type ids, so
            // RecyclerView pools and reuses their holders separately.
            IMAGE_TYPE, VIDEO_TYPE -> ImageVideoRow(context, inflater.inflate(R.layout.row_image_video, parent, false), this, saveInAlbumPermissionManager)
            GIF_TYPE -> GifRow(context, inflater.inflate(R.layout.row_gif, parent, false), this)
            AUDIO_TYPE -> AudioRow(context, inflater.inflate(R.layout.row_audio, parent, false), this, audioController)
            DOCUMENT_TYPE -> DocumentRow(context, inflater.inflate(R.layout.row_document, parent, false), this)
            // The counter row is built without the adapter, unlike the message rows.
            UNREAD_MESSAGE_COUNTER_TYPE -> UnreadMessageCounterRow(context, inflater.inflate(R.layout.row_counter, parent, false))
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val message = getItem(position)
        // Holders that do not implement MessageBindRow are left unbound.
        if (viewHolder is MessageBindRow) {
            (viewHolder as MessageBindRow).bind(message)
        }
    }

    companion object {
        /**
         * These ids are returned by getItemViewType and switched on in onCreateViewHolder. Each
         * must be distinct, or two kinds of rows would share a recycle pool and a holder class.
         */
        private const val MESSAGE_TEXT_TYPE = 0
        private const val IMAGE_TYPE = 1
        private const val GIF_TYPE = 2
        private const val AUDIO_TYPE = 3
        private const val VIDEO_TYPE = 4
        private const val DOCUMENT_TYPE = 5
        private const val UNREAD_MESSAGE_COUNTER_TYPE = 6
    }
}
