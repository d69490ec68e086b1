/*
 * On return to the foreground, refreshes each message whose media finished downloading but whose
 * file is now missing.
 */
package de.belvezo.messenger.chat.listener

import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.util.Foreground
import de.belvezo.messenger.util.MediaFileUtil

class DeletedMediaChecker(private val messageAdapter: MessageAdapter) : Foreground.Listener {
    override fun onBecameForeground() {
        // Messages without media or with an unfinished download are skipped, so the file lookup
        // runs only for completed downloads.
        messageAdapter
            .items
            .toList() // Iterate over a copy of the items
            .filter { it.hasMedia() && it.isCompleteDownloaded() &&
                    !MediaFileUtil.exist(messageAdapter.context,
                        it.uri,
                        it.mediaId,
                        it.mimeType)
            }.forEach { messageAdapter.updateItem(it) }
    }

    override fun onBecameBackground() {
        // Nothing to do
    }
}
