/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose served package
 * decodes GIFs only in Android's native code. This stand-in shows the resource as a still image
 * (the placeholder drawable), with no animation.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Lacks start, stop and other animation controls.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null)
            throw new IOException("Cannot decode resource " + res.getResourceName(id));
        return bitmap;
    }
}
