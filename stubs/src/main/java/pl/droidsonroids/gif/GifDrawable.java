/*
 * Small replacement for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose library
 * loads a native decoder that cannot load on the JVM (Robolectric). Written from the app's caller
 * (chat/adapter/row/GifRow); only the members it calls. The decoding and the animation are
 * Android's own (ImageDecoder -> AnimatedImageDrawable, API 28+): this class plays that drawable one
 * loop at a time, counts the loops against loopCount (0 = the file's own count, or forever) and
 * tells the AnimationListeners after each loop. A file that Android decodes to a still image plays
 * as a single frame whose loops end at once.
 */
package pl.droidsonroids.gif;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends DrawableWrapper implements Animatable {

    private final AnimatedImageDrawable animation;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private int loopCount;
    private int loopNumber;
    private boolean playing;

    /** Decodes the file; like the library's drawable, it plays from the start. */
    public GifDrawable(File file) throws IOException {
        super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(file)));
        Drawable decoded = getDrawable();
        if (decoded instanceof AnimatedImageDrawable) {
            animation = (AnimatedImageDrawable) decoded;
            int repeats = animation.getRepeatCount();
            loopCount = repeats == AnimatedImageDrawable.REPEAT_INFINITE ? 0 : repeats + 1;
            // One decoder run is one loop; this class counts the loops.
            animation.setRepeatCount(0);
            animation.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    loopEnded();
                }
            });
        } else {
            animation = null;
            loopCount = 1;
        }
        start();
    }

    /** The number of loops to play; 0 plays forever. */
    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        if (loopCount < 0 || loopCount > 0xffff) {
            throw new IllegalArgumentException("Loop count of range <0, 65535>");
        }
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        playLoop();
    }

    @Override
    public void stop() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        if (animation != null) {
            animation.stop();
        }
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops the animation for good and drops its listeners; the drawable is not used afterwards. */
    public void recycle() {
        stop();
        listeners.clear();
    }

    /** Rewinds to the first frame and the first loop; a playing animation goes on from there. */
    public void reset() {
        boolean wasPlaying = playing;
        stop();
        loopNumber = 0;
        if (wasPlaying) {
            start();
        }
    }

    private void playLoop() {
        if (animation != null) {
            // AnimatedImageDrawable starts again from the first frame once it has stopped.
            animation.stop();
            animation.start();
        } else {
            handler.post(this::loopEnded);
        }
    }

    private void loopEnded() {
        if (!playing) {
            return;
        }
        int finished = loopNumber++;
        boolean more = loopCount == 0 || loopNumber < loopCount;
        if (!more) {
            playing = false;
            loopNumber = 0;
        }
        for (AnimationListener listener : listeners) {
            listener.onAnimationCompleted(finished);
        }
        if (more && playing) {
            playLoop();
        }
    }
}
