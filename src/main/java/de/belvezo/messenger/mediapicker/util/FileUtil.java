/*
 * Filename helpers for a parenthesised index placed before the extension, such as photo(2).jpg.
 */
package de.belvezo.messenger.mediapicker.util;

import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileUtil {

    /**
     * Removes the first index that sits directly before the extension; e.g. photo(2).jpg gives
     * photo.jpg, and photo().jpg loses its empty parentheses too.
     */
    public static String removeIndexFromFilename(String filename) {
        String extension = FilenameUtils.getExtension(filename);
        return filename.replaceFirst("\\(\\d*\\)\\." + extension, "." + extension);
    }

    /**
     * Locale.ROOT keeps the index in ASCII digits; e.g. photo, 2 and jpg yield photo(2).jpg.
     */
    public static String createIndexFilename(String filename, int index, String extension) {
        return String.format(Locale.ROOT, "%s(%d).%s", filename, index, extension);
    }

}
