/*
 * Polls an AudioController every 10 ms while it plays and posts its state to a caller-supplied
 * Handler as a Bundle, using the four key constants. start() schedules the first poll. Polling
 * ends by itself once the controller stops playing, after sending one final state message.
 */
package de.belvezo.messenger.util.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AudioProgressHandler implements Runnable{

    public static final String PLAYING = "playing";

    public static final String CURRENT_POSITION = "currentPosition";

    public static final String DURATION = "duration";

    public static final String AUDIO_TAG = "audioTag";

    private AudioController audioController;

    private Handler positionHandler;

    private Handler handler;

    public AudioProgressHandler(AudioController audioController, Handler positionHandler) {
        // Bound to the looper of the thread that constructs this object, which is where run()
        // executes.
        this.handler = new Handler();
        this.audioController = audioController;
        this.positionHandler = positionHandler;
    }

    public void start(){
        handler.post(this);
    }

    public void stop() {
        sendCurrentPosition();
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if(!audioController.isPlaying()){
            this.stop();
            return;
        }
        sendCurrentPosition();
        handler.postDelayed(this, 10);
    }

    private void sendCurrentPosition() {
        Message msg = positionHandler.obtainMessage();
        Bundle data = msg.getData();
        data.putBoolean(PLAYING, audioController.isPlaying());
        data.putInt(CURRENT_POSITION, audioController.getCurrentPosition());
        data.putInt(DURATION, audioController.getDuration());
        data.putSerializable(AUDIO_TAG, audioController.audioTag);
        positionHandler.sendMessage(msg);
    }

}
