package de.belvezo.messenger.util;

import java.util.List;

/**
 * Turns lists into arrays for the varargs of the old tasks.
 */
public class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * Returns null for a null list, so that the caller can skip the work.
     */
    public static <P> Object[] toArray(List<P> list) {
        return list == null ? null : list.toArray();
    }
}
