/*
 * Plays a raw audio resource on a new thread, only when PhoneUtil reports the ringtone is on. Each
 * call creates its own MediaPlayer, which releases itself when playback completes.
 */
package de.belvezo.messenger.util.audio;

import android.content.Context;
import android.media.MediaPlayer;

import de.belvezo.messenger.util.PhoneUtil;

public class AudioPlayer {

    private Context context;

    private int rawAudioId;

    public AudioPlayer(final Context context, final int rawAudioId) {
        this.context = context;
        this.rawAudioId = rawAudioId;
    }

    public void playInBackground() {
        Thread thread = new Thread(() -> {
            if (PhoneUtil.isRingToneOn(context)) {
                final MediaPlayer mp = MediaPlayer.create(context, rawAudioId);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }
        });

        thread.start();
    }

}
