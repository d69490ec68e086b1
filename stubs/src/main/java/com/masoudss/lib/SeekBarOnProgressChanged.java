/*
 * Part of the small replacement for WaveformSeekBar (com.masoudss.lib), which no registry here
 * serves: hears of every progress change, and whether the user's touch made it.
 */
package com.masoudss.lib;

public interface SeekBarOnProgressChanged {

    void onProgressChanged(WaveformSeekBar waveformSeekBar, float progress, boolean fromUser);
}
