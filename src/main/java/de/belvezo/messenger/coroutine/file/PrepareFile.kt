/*
 * Holds one file queued for sending with its recipient, chat type and options; url is mutable
 * because HEIC images are swapped for a converted JPEG before the message is built.
 */
package de.belvezo.messenger.coroutine.file

import de.belvezo.messenger.service.domain.Type

import java.net.URL

class PrepareFile(
    val to: String,
    val type: Type,
    val mimeType: String?,
    var url: URL,
    val comment: String?,
    val isUncompressed: Boolean,
    private val showInAlbum: Boolean?
) {

    override fun toString(): String {
        return "PrepareFile(to='$to', type=$type, mimeType=$mimeType, url=$url, comment=$comment, uncompressed=$isUncompressed, showInAlbum=$showInAlbum)"
    }

    //region getters and setters
    fun showInAlbum(): Boolean? {
        return showInAlbum
    }

    //endregion
}
