/*
 * Plays a short notification sound for a chat message, but only while the application is in the
 * foreground.
 */
package de.belvezo.messenger.chat.listener;

import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.VoiceAppApplication;
import de.belvezo.messenger.util.audio.AudioPlayer;

public class PlayAudioRunnable implements Runnable {
    private final Context context;
    private final boolean isFromMe;

    public PlayAudioRunnable(Context context, boolean isFromMe) {
        this.context = context;
        this.isFromMe = isFromMe;
    }

    @Override
    public void run() {
        VoiceAppApplication application = VoiceAppApplication.getApplication(context);
        if (application.isForeground()) {
            // Messages from the local user get one sound resource and others get another; playback
            // happens in the background.
            new AudioPlayer(context, (isFromMe ? R.raw.blop_mark : R.raw.shells_falls)).playInBackground();
        }
    }
}
