package io.bidmachine.util;

import android.graphics.Color;

/**
 * Stand-in for the BidMachine SDK's colour interpolation that GradientBitmapShader calls: the
 * colour at (horizontal, vertical) between four corner colours (top left, top right, bottom left,
 * bottom right); opaque unless alpha is asked for.
 */
public final class ColorInterpolator {

    private ColorInterpolator() {
    }

    public static int interpolate(int topLeft, int topRight, int bottomLeft, int bottomRight,
                                  float horizontal, float vertical, boolean withAlpha) {
        int top = mix(topLeft, topRight, horizontal);
        int bottom = mix(bottomLeft, bottomRight, horizontal);
        int color = mix(top, bottom, vertical);
        return withAlpha ? color : color | 0xFF000000;
    }

    private static int mix(int from, int to, float factor) {
        return Color.argb(
                channel(Color.alpha(from), Color.alpha(to), factor),
                channel(Color.red(from), Color.red(to), factor),
                channel(Color.green(from), Color.green(to), factor),
                channel(Color.blue(from), Color.blue(to), factor));
    }

    private static int channel(int from, int to, float factor) {
        return Math.round(from + (to - from) * factor);
    }
}
