/*
 * Wraps an Android TextToSpeech engine so text can be queued for speaking once the engine has
 * started. The constructor starts the engine, and onInit later sets the flag that read, stop and
 * shutdown check before calling the engine.
 */
package de.belvezo.messenger.util.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TextReader implements TextToSpeech.OnInitListener {

    private boolean ready;
    /** True once the engine has answered onInit, whether it started or not. */
    private volatile boolean initialized;
    private final TextToSpeech textToSpeech;

    public TextReader(Context context) {
        this.ready = false;
        this.textToSpeech = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        // onInit arrives asynchronously after construction. Until it reports SUCCESS, read and stop
        // do nothing.
        this.ready = status == TextToSpeech.SUCCESS;
        this.initialized = true;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void read(String text) {
        if (this.ready) {
            // QUEUE_ADD appends to anything still being spoken, so successive calls play in order
            // instead of cutting each other off.
            this.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    public void shutdown() {
        if (this.textToSpeech != null) {
            // The engine is released even if it never became ready; only the stop call depends on
            // readiness.
            if (this.ready) {
                this.textToSpeech.stop();
            }
            this.textToSpeech.shutdown();
        }
    }

    public void stop() {
        if (this.ready && this.textToSpeech != null) {
            this.textToSpeech.stop();
        }
    }

    public boolean isSpeaking() {
        return this.textToSpeech.isSpeaking();
    }
}
