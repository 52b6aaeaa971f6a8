/*
 * Sets the preferred color space on bitmap decode options; that field exists from Android API
 * level 26.
 */
package app.image;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class  BitmapOptionsHelper {
    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }
}
