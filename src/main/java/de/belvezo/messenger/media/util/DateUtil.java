/*
 * Holds no members; its private constructor prevents creating instances.
 */
package de.belvezo.messenger.media.util;

public class DateUtil {
    private DateUtil() {
    }
}
