/*
 * Ties a file transfer to the chat UI: each progress value goes to the dialog's progress bar, and
 * the dialog is closed when the transfer ends, with the target URL sent as a GIF attachment only
 * on success.
 */
package de.belvezo.messenger.chat.listener

import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import de.belvezo.messenger.chat.bar.Attachment
import de.belvezo.messenger.chat.bar.ChatListener
import de.belvezo.messenger.coroutine.file.FileTransferListener
import java.net.URL

class GifDownloadListener(
    var target: URL,
    var chatListener: ChatListener,
    var progressDialog: Pair<AlertDialog, ProgressBar>
) : FileTransferListener {

    override fun complete() {
        progressDialog.first.dismiss()
        chatListener.sendAttachments(
            mutableListOf(Attachment(target, "image/gif", null, false, false))
        )
    }

    /**
     * On failure the dialog closes and nothing is sent.
     */
    override fun error(t: Throwable) {
        progressDialog.first.dismiss()
    }

    override fun progress(value: Int) {
        progressDialog.second.progress = value
    }
}
