package de.belvezo.messenger.chat.bar

import java.net.URL

/**
 * This class represents an attachment and its extra info.
 */
data class Attachment(val url: URL, val mimeType: String?, val comment: String?, @get:JvmName("isUncompressed") val uncompressed:Boolean, @get:JvmName("showInAlbum") val showInAlbum: Boolean?)
