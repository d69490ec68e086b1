/*
 * Migrates image and video messages into the app's own media folders. The scan sorts messages that
 * have a media id by MIME type and by whether MediaStore places them in the public Pictures or
 * Movies directory. Received internal image and video messages are collected by a separate
 * repository query. execute() moves each collected image or video into the app's image or video
 * directory and saves each internal message to the album.
 */
package de.belvezo.messenger.update

import android.Manifest
import android.content.Context
import android.os.Environment
import de.belvezo.messenger.R
import de.belvezo.messenger.manager.MessageManager
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.mediapicker.MediaStore
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message

/**
 * isComplete() fills these lists, and execute() only processes what the last isComplete() call
 * collected. Every isComplete() call clears the lists before collecting again.
 */
class MoveImagesAndVideosToAlbumUpdate(context: Context) : AbstractUpdate(context) {
	private val messageRepository = ServiceManager.getInstance().messageRepository
	private val moveImagesWithMediaId: MutableList<Message> = ArrayList()
	private val moveVideosWithMediaId: MutableList<Message> = ArrayList()
	private val internalImageVideoMessages: MutableList<Message> = ArrayList()

	override fun getVersion(): Version = Version._3_5_1()

	override fun isComplete(): Boolean {
		moveImagesWithMediaId.clear()
		moveVideosWithMediaId.clear()
		internalImageVideoMessages.clear()
		// Each message goes into at most one list, because the image branch is tested first and
		// the video branch is tested only when the image branch fails.
		for (message in messageRepository.messagesWithMediaId) {
			//check if media is an image, and whether the image is in pictures
			if (MimeType.isImage(message.mimeType) && isInPublicDirectory(message, Environment.DIRECTORY_PICTURES)) {
				moveImagesWithMediaId.add(message)
			} else if (MimeType.isVideo(message.mimeType) && isInPublicDirectory(message, Environment.DIRECTORY_MOVIES)) {
				moveVideosWithMediaId.add(message)
			}
		}

		// This list comes straight from a repository query rather than from the loop above, so it
		// can overlap with neither or both of the other lists.
		internalImageVideoMessages.addAll(messageRepository.receivedInternalImageVideoMessages)
		// The update counts as complete only when there is nothing left to move or save, for
		// example 0 images, 0 videos and 0 internal messages.
		return moveImagesWithMediaId.isEmpty() && moveVideosWithMediaId.isEmpty() && internalImageVideoMessages.isEmpty()
	}

	override fun getDescription(): Int = R.string.move_images_videos_to_album

	override fun execute() {
		for (message in moveImagesWithMediaId) {
			moveMedia(message, FileSystemService.IMAGES_DIR)
		}
		for (message in moveVideosWithMediaId) {
			moveMedia(message, FileSystemService.VIDEO_DIR)
		}
		for (message in internalImageVideoMessages) {
			MessageManager.saveInAlbum(context, message)
		}
	}

	/**
	 * Relocates one media item and keeps the message row in step with the media id that MediaStore
	 * returns after the move.
	 */
	private fun moveMedia(message: Message, targetDir: String) {
		val newMediaId = MediaStore.move(context, message.mediaId, message.mimeType, targetDir)
		// If the move yields no id, the stored media id stays unchanged. The message can then be
		// collected again on the next isComplete() call if MediaStore still reports it in the
		// public directory.
		if (newMediaId != null) {
			messageRepository.updateMediaId(message.id, newMediaId)
		}
	}

	private fun isInPublicDirectory(message: Message, directory: String): Boolean {
		return MediaStore.isMediaInDirectory(context, message.mediaId, message.mimeType, directory)
	}

	/**
	 * Moving entries between shared directories requires write access to external storage.
	 */
	override fun getPermissions(): Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
