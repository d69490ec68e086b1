/*
 * Reports existence, a Uri and a file name for a media item that is known either by a URI or by an
 * album media id. In each method a non-null URI takes precedence. The media id is used only when
 * write-external-storage permission is granted; otherwise the result is false or null.
 */
package de.belvezo.messenger.util

import android.content.Context
import android.net.Uri

import de.belvezo.messenger.service.AlbumService
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager

import java.io.File
import java.net.URI

object MediaFileUtil {
	fun exist(context: Context, uri: URI?, mediaId: Long?, mimeType: String): Boolean {
		if (uri != null) {
			return fileSystemService.exist(uri)
		} else if (mediaId != null && PermissionUtil.hasWriteExternalStoragePermission(context)) {
			return albumService.exist(mediaId, mimeType)
		}
		return false
	}

	fun getUri(context: Context, uri: URI?, mediaId: Long?, mimeType: String): Uri? {
		if (uri != null) {
			return Uri.parse(uri.toString())
		} else if (mediaId != null && PermissionUtil.hasWriteExternalStoragePermission(context)) {
			return albumService.getUri(mediaId, mimeType)
		}
		return null
	}

	/**
	 * For file URIs the name is the last path segment; other URIs are passed to PathUtil.
	 */
	fun getFileName(context: Context, uri: URI?, mediaId: Long?, mimeType: String): String? {
		if (uri != null) {
			return if (UriUtil.isFile(uri)) {
				File(uri.path).name
			} else {
				PathUtil.getFileName(uri)
			}
		} else if (mediaId != null && PermissionUtil.hasWriteExternalStoragePermission(context)) {
			return albumService.getFileName(context, mediaId, mimeType)
		}
		return null
	}

	/**
	 * Fetched from the ServiceManager singleton on every access rather than cached.
	 */
	private val fileSystemService: FileSystemService
		get() = ServiceManager.getInstance().fileSystemService

	private val albumService: AlbumService
		get() = ServiceManager.getInstance().albumService
}
