/*
 * Pre-renders a four-color gradient into a bitmap the size of the bounds and wraps it as a shader
 * that clamps at the edges. The constructor must build the bitmap before the superclass call, so
 * the helpers live in the companion. renderBitmap sizes the bitmap and fills it with pixels from
 * computeColors, which blends the four colors by horizontal and vertical position.
 */
package io.bidmachine.util.gradient

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.RectF
import android.graphics.Shader
import androidx.annotation.Size
import io.bidmachine.util.ColorInterpolator

internal class GradientBitmapShader(
    bounds: RectF,
    @Size(4) colors: IntArray,
    config: Bitmap.Config
) : BitmapShader(
    /* bitmap = */ renderBitmap(bounds, colors, config),
    /* tileX = */ Shader.TileMode.CLAMP,
    /* tileY = */ Shader.TileMode.CLAMP
) {

    companion object {

        private fun computeColors(bounds: RectF, @Size(4) colors: IntArray, withAlpha: Boolean): IntArray {
            val width = bounds.width().toInt()
            val height = bounds.height().toInt()
            // Bounds are truncated to whole pixels, so a width of 10.7 becomes 10, and pixels are
            // stored row by row at index y * width + x.
            val resultColors = IntArray(width * height)
            for (y in 0 until height) {
                // The factor runs from 0 to 1 down the rows, so a height of 5 gives 0, 0.25, 0.5,
                // 0.75 and 1. A single row uses 0 to avoid dividing by zero.
                val verticalFactor = if (height == 1) 0f else y.toFloat() / (height - 1)
                for (x in 0 until width) {
                    val horizontalFactor = if (width == 1) 0f else x.toFloat() / (width - 1)
                    val interpolatedColor = ColorInterpolator.interpolate(
                        colors[0], colors[1], colors[2], colors[3], horizontalFactor, verticalFactor, withAlpha
                    )
                    resultColors[y * width + x] = interpolatedColor
                }
            }
            return resultColors
        }

        @SuppressLint("UseKtx")
        private fun renderBitmap(bounds: RectF, @Size(4) colors: IntArray, config: Bitmap.Config): Bitmap {
            return runCatching {
                val width = bounds.width().toInt()
                val height = bounds.height().toInt()
                Bitmap.createBitmap(width, height, config).apply {
                    // The stride equals width, which matches the row-major layout from
                    // computeColors. hasAlpha() tells the interpolation whether the bitmap keeps
                    // alpha.
                    setPixels(computeColors(bounds, colors, hasAlpha()), 0, width, 0, 0, width, height)
                }
            }.getOrElse {
                Bitmap.createBitmap(1, 1, config)
            }
        }
    }
}
