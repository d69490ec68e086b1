/*
 * Stateless helpers for Android Uri and java.net.URI values. They read a display name from a file
 * or content URI, copy its content to a file, extract decoded query parameters, and check schemes.
 * Only the "file" and "content" schemes are handled by getFileName and saveToFile; any other
 * scheme gives null or does nothing.
 */
package de.belvezo.messenger.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.URLUtil
import de.belvezo.messenger.media.util.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlin.jvm.JvmStatic
import org.apache.commons.io.IOUtils

object UriUtil {
    const val HTTP = "http"

    @JvmStatic
    fun getFileName(context: Context, uri: Uri): String? {
        when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> {
                // Takes DISPLAY_NAME from the first row of the result. A null cursor, an empty
                // result or a missing column gives null, and use closes the cursor.
                context.contentResolver.query(uri, null, null, null, null).use { cursor ->
                    return if (cursor?.moveToFirst() == true) {
                        val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)

                        if (columnIndex != -1) {
                            cursor.getString(columnIndex)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            }

            ContentResolver.SCHEME_FILE -> {
                return uri.path?.let { File(it).name }
            }
        }

        return null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun saveToFile(
        context: Context,
        contentUri: Uri,
        target: File?
    ) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        when (contentUri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                inputStream = FileInputStream(contentUri.path)
            }

            ContentResolver.SCHEME_CONTENT -> {
                inputStream = context.contentResolver.openInputStream(contentUri)
            }
        }

        // With an unsupported scheme the input stays null and the method returns without creating
        // the target.
        inputStream?.let {
            try {
                // The target is opened only once an input exists, and the finally block closes
                // both streams even if the copy throws.
                outputStream = FileOutputStream(target)
                IOUtils.copy(it, outputStream)
            } finally {
                IOUtils.closeQuietly(inputStream)
                IOUtils.closeQuietly(outputStream)
            }
        } ?: kotlin.run {
            return
        }
    }

    fun getParamValue(uri: URI, key: String): String? {
        // Splits the raw query on "&", decodes each name and value, and returns the value of the
        // first matching name, or null if there is no query or no match. For example,
        // "a=1&b=x%20y" with key "b" gives "x y". Text after a second "=" is ignored.
        uri.rawQuery?.split("&".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.forEach { param ->
            val parts = param.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Parameters without a value (e.g. "flag" or "name=") are treated as empty.
            val paramName = decode(parts.getOrElse(0) { "" })
            val paramValue = decode(parts.getOrElse(1) { "" })

            if (paramName == key) {
                return paramValue
            }
        }

        return null
    }

    private fun decode(input: String): String {
        // The Charset overload is used from API 33 on. Both branches decode UTF-8 and turn "+"
        // into a space.
        return if (Environment.isMinSdkVersion(33)) {
            URLDecoder.decode(input, StandardCharsets.UTF_8)
        } else {
            @Suppress("CharsetObjectCanBeUsed")
            URLDecoder.decode(input, "UTF-8")
        }
    }

    @JvmStatic
    fun isHttpOrHttps(uri: URI?): Boolean {
        if (uri == null) {
            return false
        }

        val spec = uri.toString()
        return URLUtil.isHttpUrl(spec) || URLUtil.isHttpsUrl(spec)
    }

    @JvmStatic
    fun isFile(uri: URI?): Boolean {
        // A null URI or a null scheme gives false.
        return uri?.scheme == ContentResolver.SCHEME_FILE
    }

    // Ensures the URI ends with the file separator.
    @JvmStatic
    fun createDirectoryURI(directory: File): URI {
        val uri = directory.toURI()
        val str = uri.toString()
        // For example, "/data/x" becomes "file:/data/x/".
        return if (str.endsWith(File.separator)) {
            uri
        } else {
            URI.create(str + File.separator)
        }
    }
}
