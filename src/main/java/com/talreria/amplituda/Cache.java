/*
 * Immutable caching option that pairs a state with a string key. withParams normalises bad input,
 * and isEnabled is true for REUSE and REFRESH.
 */
package com.talreria.amplituda;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Cache {
    static final String DEFAULT_KEY = "";

    /**
     * NONE is not public, so outside callers pass REUSE or REFRESH and get NONE from getDefault.
     */
    static final int NONE = 1;
    public static final int REUSE = 2;
    public static final int REFRESH = 3;

    private final int state;
    private final String key;

    private Cache(int state, String key) {
        this.state = state;
        this.key = key;
    }

    public static Cache withParams(@State int state) {
        return withParams(state, DEFAULT_KEY);
    }

    public static Cache withParams(@State int state, String key) {
        // An out-of-range state such as 0 or 4 falls back to NONE with the default key, and the
        // given key is dropped.
        if (state < NONE || state > REFRESH) {
            return withParams(NONE);
        }
        // A null key is replaced with DEFAULT_KEY, so getKey never returns null.
        if (key == null) {
            return withParams(state, DEFAULT_KEY);
        }
        return new Cache(state, key);
    }

    @State
    public int getState() {
        return state;
    }

    public String getKey() {
        return key;
    }

    boolean isEnabled() {
        return getState() != NONE;
    }

    static Cache getDefault() {
        return withParams(NONE);
    }

    @IntDef ({NONE, REUSE, REFRESH})
    @Retention(RetentionPolicy.SOURCE)
    @IntRange (from = NONE, to = REFRESH)
    @interface State {}
}
