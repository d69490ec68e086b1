/*
 * Small replacement for android-gif-drawable's GifImageView (pl.droidsonroids.gif), whose library
 * loads a native decoder that cannot load on the JVM (Robolectric), so layout row_gif could not
 * be inflated. Written from the app's callers (layout row_gif, chat/adapter/row/GifRow): a plain
 * ImageView that shows the GifDrawable it is given; the drawable animates itself.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
