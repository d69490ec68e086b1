/*
 * Reads the "path" query parameter of a download URI through UriUtil, returning either the whole
 * value or only its file name.
 */
package de.belvezo.messenger.util

import java.net.URI

import org.apache.commons.io.FilenameUtils

class PathUtil {

    companion object{
        private const val PATH_KEY = "path"

        @JvmStatic
        fun getFileName(downloadURI: URI): String {
            val path = UriUtil.getParamValue(downloadURI, PATH_KEY)

            // Keeps the text after the last separator, so "a/b.png" gives "b.png".
            return FilenameUtils.getName(path)
        }

        @JvmStatic
        fun getPath(downloadURI: URI): String? {
            return UriUtil.getParamValue(downloadURI, PATH_KEY)
        }
    }
}
