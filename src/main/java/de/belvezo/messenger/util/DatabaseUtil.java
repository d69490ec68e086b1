package de.belvezo.messenger.util;

import java.util.List;

/**
 * Builds the placeholders of an SQL IN clause.
 */
public class DatabaseUtil {

    private DatabaseUtil() {
    }

    /**
     * Appends one "?" for each value to placeholders, separated by ", ", and returns the values as
     * strings in the same order, so that the array fits the placeholders exactly.
     */
    public static String[] createINParams(List<?> values, StringBuilder placeholders) {
        String[] params = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
            params[i] = String.valueOf(values.get(i));
        }
        return params;
    }
}
