/*
 * Binds a generic file attachment into a chat row. For a local file it shows the underlined file
 * name, its size and an icon chosen by mime type, and tags the icon and name with the message. For
 * a download link it shows only the name from the uri and hides the size. Taps on the name go
 * through OpenMediaListener, and the icon becomes visible only once the transfer is complete.
 */
package de.belvezo.messenger.chat.adapter.row

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.MessageStateUtil
import de.belvezo.messenger.util.PathUtil

import java.io.File

import org.apache.commons.io.FileUtils

class DocumentRow(context: Context, itemView: View, messageAdapter: MessageAdapter) :
    AttachmentRow(context, itemView, messageAdapter) {

    private val imageView: ImageView = itemView.findViewById(R.id.image_view)
    private val filenameTextView: TextView = itemView.findViewById(R.id.filename_text_view)
    private val sizeTextView: TextView = itemView.findViewById(R.id.size_text_view)

    override fun bind(message: Message) {
        super.bind(message)

        filenameTextView.setOnClickListener(OpenMediaListener(this))
        bubbleCard.layoutParams.width = Environment.calculateSize(context, 74)
        // Hidden first and shown again only by the transfer-complete check at the end of bind.
        imageView.visibility = View.INVISIBLE

        message.uri?.let { uri ->
            if (message.isMediaDownloadLink) {
                filenameTextView.text = PathUtil.getFileName(uri)
                sizeTextView.visibility = View.INVISIBLE
            } else {
                val file = File(uri)
                val name = file.name
                sizeTextView.visibility = View.VISIBLE
                sizeTextView.text =
                    if (file.exists()) FileUtils.byteCountToDisplaySize(file.length()) else "-"
                imageView.setImageResource(MimeType.getImage(message.mimeType))
                val content = SpannableString(name)
                // The underline covers the whole name, from index 0 to its length.
                content.setSpan(UnderlineSpan(), 0, name.length, 0)
                filenameTextView.text = content
                // Both views carry the message so the click handling can find which message was
                // tapped.
                imageView.setTag(R.id.message, message)
                filenameTextView.setTag(R.id.message, message)
            }
        }

        if (MessageStateUtil.isTransferComplete(message)) {
            imageView.visibility = View.VISIBLE
        }
    }


}
