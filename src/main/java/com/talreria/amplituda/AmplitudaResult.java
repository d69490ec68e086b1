package com.talreria.amplituda;

import java.util.List;

/**
 * The amplitudes of one audio file, one value from 0 to 100 per time slice.
 */
public final class AmplitudaResult {

    private final List<Integer> amplitudes;

    AmplitudaResult(List<Integer> amplitudes) {
        this.amplitudes = amplitudes;
    }

    public List<Integer> amplitudesAsList() {
        return amplitudes;
    }
}
