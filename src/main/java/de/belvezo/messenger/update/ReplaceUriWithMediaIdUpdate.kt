/*
 * Replaces stored file URIs with MediaStore media ids for messages whose URI lies in the app's
 * Pictures or Movies subfolder. The update is complete once neither encoded relative path appears
 * in any stored URI. For each matching message, execute() looks up media ids by file name, MIME
 * type and album.
 */
package de.belvezo.messenger.update

import android.content.Context
import android.net.Uri
import android.os.Environment
import de.belvezo.messenger.R
import de.belvezo.messenger.mediapicker.MediaStore
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import java.io.File

class ReplaceUriWithMediaIdUpdate(context: Context) : AbstractUpdate(context) {
	private val messageRepository = ServiceManager.getInstance().messageRepository

	override fun getVersion(): Version = Version._2_8_2()

	override fun isComplete(): Boolean {
		return (!messageRepository.existURI(PICTURES_IMAGES_DIR_PATH)
			&& !messageRepository.existURI(MOVIES_VIDEO_DIR_PATH))
	}

	override fun getDescription(): Int = R.string.replace_uri_with_media_id

	override fun getPermissions(): Array<String>? = null

	override fun execute() {
		val messagesWithPicturesURI =
			messageRepository.getMessagesWithURI(PICTURES_IMAGES_DIR_PATH)
		val messagesWithMoviesURI = messageRepository.getMessagesWithURI(MOVIES_VIDEO_DIR_PATH)

		replaceUriWithMediaId(messagesWithPicturesURI, FileSystemService.IMAGES_DIR)
		replaceUriWithMediaId(messagesWithMoviesURI, FileSystemService.VIDEO_DIR)
	}

	private fun replaceUriWithMediaId(messagesWithPicturesURI: List<Message>, albumName: String) {
		for (message in messagesWithPicturesURI) {
			val uri = message.uri
			val mimeType = message.mimeType
			// Only the last path segment is used for the MediaStore lookup.
			val fileName = File(uri).name
			val mediaIdList = MediaStore.getMediaIds(context, fileName, mimeType, albumName)
			// Zero matches, or more than one match, are ambiguous, so the URI is kept and the
			// update stays incomplete.
			if (mediaIdList.size == 1) {
				val mediaId = mediaIdList[0]
				if (mediaId != null) {
					//update database replace uri with mediaId
					messageRepository.updateMediaIdAndClearURI(uri, mediaId)
				}
			}
		}
	}

	companion object {
		/**
		 * Each segment is encoded separately so the slashes survive. For example, "Pictures/My
		 * Album" becomes "Pictures/My%20Album".
		 */
		fun encode(relativePath: String): String {
			return relativePath.split("/").joinToString("/") {
				Uri.encode(
					it
				)
			}
		}

		/**
		 * Built once in the companion object and queried in encoded form by both isComplete() and
		 * execute().
		 */
		val PICTURES_IMAGES_DIR_PATH: String = encode(
			MediaStore.createRelativePath(
			Environment.DIRECTORY_PICTURES, FileSystemService.IMAGES_DIR
		)
		)
		val MOVIES_VIDEO_DIR_PATH: String = encode(
			MediaStore.createRelativePath(
				Environment.DIRECTORY_MOVIES, FileSystemService.VIDEO_DIR
			)
		)
	}
}
