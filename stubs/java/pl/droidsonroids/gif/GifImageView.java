/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose served package
 * decodes GIFs only in Android's native code. This stand-in is a plain ImageView that shows
 * whatever drawable it is given (here the placeholder drawable).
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
