/*
 * Turns media chosen in a picker into attachments and hands them to the chat listener, running as
 * a cancellable coroutine. Media with an external URI are first copied into a cache file, while
 * the others use their file directly. A main-thread job started at the beginning opens a progress
 * dialog after 200 ms, and that dialog's cancel action cancels this coroutine through
 * CoroutineManager. After the loop, any failures are reported in a toast, and successful
 * attachments are passed to sendAttachments.
 */
package de.belvezo.messenger.chat.bar

import android.content.Context
import android.net.Uri
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.mediapicker.model.Media
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.ToastUtil
import de.belvezo.messenger.util.UriUtil

import java.io.File
import java.io.IOException
import java.net.MalformedURLException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class MediaPickerResultCoroutine(
	private val context: Context,
	private val selectedMedias: List<Media>,
	private val uncompressed:Boolean,
	private val chatListener: ChatListener,
) : Coroutine {
	private val fileSystemService: FileSystemService = ServiceManager.getInstance().fileSystemService

	override val id: String
		get() = super.id

	override fun onCanceled() {
		super.onCanceled()
	}

	override suspend fun run() {
		val attachments = ArrayList<Attachment>()
		val failedMedias = ArrayList<Media>()

		// Both are set only by the delayed dialog job, so they stay null if preparing ends within
		// 200 ms, and the later progress and dismiss calls then do nothing.
		var progressDialog: AlertDialog? = null
		var progressBar: ProgressBar? = null

		// The progress dialog only appears if preparing takes longer than 200 ms.
		val progressDialogMutex = CoroutineScope(Dispatchers.Main).launch {
			delay(200)
			if (isActive) {
				val message = if (selectedMedias.size > 1)
					context.getString(R.string.preparing_files, selectedMedias.size.toString())
				else
					context.getString(R.string.preparing_file)
				val pair = DialogUtil.openHorizontalProgressDialog(
					context,
					null,
					message
				) { _ ->
					CoroutineManager.cancel(this@MediaPickerResultCoroutine)
					progressDialog?.dismiss()
				}
				progressDialog = pair.first
				progressBar = pair.second
				pair.second.max = selectedMedias.size
				pair.second.progress = 0
			}
		}

		for (media in selectedMedias) {
			var file = media.file
			val externalUri = media.externalUri

			// Cancellation is only noticed between items; on cancel, the files behind the
			// attachments collected so far are deleted and nothing is sent.
			if (!coroutineContext.isActive) {
				attachments.forEach {
					File(it.url.toURI()).delete()
				}
				progressDialogMutex.cancel()
				return
			}

			// If copying the external content fails, the media counts as failed and the progress
			// step below is skipped for it.
			if (externalUri != null) {
				file = saveExternalFileToCache(externalUri)
				if (file == null) {
					failedMedias.add(media)
					continue
				}
			}

			try {
				val url = file.toURI().toURL()
				val mimeType = media.mimeType
				attachments.add(Attachment(url, mimeType, null, uncompressed,false))
			} catch (e: MalformedURLException) {
				Timber.tag(TAG).e("Failed to create URL from file: %s.", file.absolutePath)
				failedMedias.add(media)
			}

			// Each item that reaches this point advances the bar by one, including items whose URL
			// failed, followed by a 200 ms pause on the main thread.
			withContext(Dispatchers.Main) {
				progressBar?.let {
					it.progress = it.progress + 1
				}
				delay(200)
			}
		}
		
		withContext(Dispatchers.Main) {
			progressDialogMutex.cancel()
			progressDialog?.dismiss()
			// A single failure names that media's title; several failures with no attachments left
			// use the all-failed text; otherwise the count is shown, e.g. 2 failures out of 5
			// media give files_send_failed with 2.
			if (failedMedias.isNotEmpty()) {
				if (failedMedias.size == 1) {
					val failedMedia = failedMedias[0]
					ToastUtil.showLong(
						context,
						context.getString(
							R.string.file_send_failed,
							failedMedia.title
						)
					)
				} else if (attachments.isEmpty()) {
					ToastUtil.showLong(context, context.getString(R.string.all_files_send_failed))
				} else {
					ToastUtil.showLong(
						context,
						context.getString(R.string.files_send_failed, failedMedias.size)
					)
				}
			}
		}
		
		if (attachments.isNotEmpty()) {
			chatListener.sendAttachments(attachments)
		}
	}

	/**
	 * Names the cache file after the URI's file name and returns it once the content is saved, or
	 * null when saving throws IOException.
	 */
	private fun saveExternalFileToCache(externalUri: String): File? {
		val externalUri1 = Uri.parse(externalUri)
		val filename = UriUtil.getFileName(context, externalUri1)
		val file = fileSystemService.createCacheFile(filename)
		try {
			UriUtil.saveToFile(context, externalUri1, file)
			return file
		} catch (e: IOException) {
			Timber.tag(TAG).e(e, "Failed to save external uri %s to cache file: %s.", externalUri, file.absolutePath)
		}
		return null
	}

	companion object {
		private const val TAG = "MediaPickerResultCoroutine"
	}

}
