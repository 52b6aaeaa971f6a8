/*
 * Computes pixel values from a bitmap inside a given sampling rectangle.
 */
package io.bidmachine.rendering.internal.meanbackground;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface MeanBackgroundSampler {

    int[] computePixels(Bitmap bitmap, Rect sampleRect);

}
