/*
 * Reads files into memory to hash them, return their raw bytes or encode them as Base64, and
 * re-encodes a HEIC image as JPEG. Each method opens and closes its own streams and passes
 * IOException on to the caller.
 */
package de.belvezo.messenger.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlin.jvm.JvmStatic

import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

object FileUtil {
	/**
	 * Streams the file through MD5 and returns the 16-byte digest as 32 lowercase hex characters.
	 */
	@Throws(IOException::class)
	fun md5Hex(file: File?): String =
		FileInputStream(file).use { inputStream -> String(Hex.encodeHex(DigestUtils.md5(inputStream))) }

	@Throws(IOException::class)
	@JvmStatic
	fun toByteArray(file: File?): ByteArray {
		// Declared outside the try block so that finally can close it, including when opening
		// failed and it is still null.
		var `is`: FileInputStream? = null
		return try {
			`is` = FileInputStream(file)
			IOUtils.toByteArray(`is`)
		} finally {
			IOUtils.closeQuietly(`is`)
		}
	}

	@Throws(IOException::class)
	fun encodeBase64(file: File?): String =
		Base64.encodeBase64String(FileUtils.readFileToByteArray(file))

	fun decodeBase64(encoded: String?): ByteArray = Base64.decodeBase64(encoded)

	/**
	 * Decodes through ImageDecoder, which needs API 28 or higher, and writes at JPEG quality 100;
	 * the whole bitmap is held in memory.
	 */
	@Throws(IOException::class)
	fun convertHeicToJpeg(context: Context, heicFile: File, jpegFile: File) {
		val bitmap = ImageDecoder.createSource(context.contentResolver, Uri.fromFile(heicFile))
			.let(ImageDecoder::decodeBitmap)
		FileOutputStream(jpegFile).use { fos ->
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
		}
	}
}
