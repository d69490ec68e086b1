package de.belvezo.messenger.manager

import de.belvezo.messenger.api.requestBody.ProgressListener
import de.belvezo.messenger.coroutine.file.FileTransferListener

/**
 * Hands the upload progress on to the file transfer listener.
 */
internal class SendFileProgressListener(
    private val fileTransferListener: FileTransferListener
) : ProgressListener {

    override fun progress(value: Int) {
        fileTransferListener.progress(value)
    }
}
