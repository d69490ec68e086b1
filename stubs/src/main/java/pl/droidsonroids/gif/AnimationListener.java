/*
 * Small replacement for android-gif-drawable's AnimationListener (pl.droidsonroids.gif), whose
 * library loads a native decoder that cannot load on the JVM (Robolectric). Written from the app's
 * caller (chat/adapter/row/GifRow): told after each finished loop of a GifDrawable.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {

    /** @param loopNumber the number of the loop that just finished, counted from 0 */
    void onAnimationCompleted(int loopNumber);
}
