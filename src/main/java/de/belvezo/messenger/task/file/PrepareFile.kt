/*
 * Holds everything needed to send one file: recipient, type, MIME type, source URL, comment,
 * compression flag and an optional album flag.
 */
package de.belvezo.messenger.task.file

import de.belvezo.messenger.service.domain.Type
import java.net.URL

class PrepareFile(
        val to: String,
        val type: Type,
        val mimeType: String?,
        val url: URL,
        val comment: String?,
        val isUncompressed: Boolean,
        private val showInAlbum: Boolean?
) {

    /**
     * Returns the flag exactly as it was given, so callers can get null as well as true or false.
     */
    fun showInAlbum(): Boolean? {
        return showInAlbum
    }

    override fun toString(): String {
        return "PrepareFile(to='$to', type=$type, mimeType=$mimeType, url=$url, comment=$comment, uncompressed=$isUncompressed, showInAlbum=$showInAlbum)"
    }
}
