/*
 * Reads the channels of a ColorInt through ColorMath as fractions annotated 0 to 1, and turns such
 * a fraction back into a 0 to 255 value.
 */
package io.bidmachine.util

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import kotlin.math.max

@FloatRange(from = 0.0, to = 1.0)
fun @receiver:ColorInt Int.getRed() = ColorMath.redChannel(this)

@FloatRange(from = 0.0, to = 1.0)
fun @receiver:ColorInt Int.getGreen() = ColorMath.greenChannel(this)

@FloatRange(from = 0.0, to = 1.0)
fun @receiver:ColorInt Int.getBlue() = ColorMath.blueChannel(this)

@FloatRange(from = 0.0, to = 1.0)
fun @receiver:ColorInt Int.getMaxChannel() = max(getRed(), max(getGreen(), getBlue()))

@FloatRange(from = 0.0, to = 1.0)
fun @receiver:ColorInt Int.getChannelAt(accuracy : Float = 0f) = ColorMath.channelAt(this, accuracy)

/**
 * Adding 0.5 before truncating rounds to nearest: 0.5 gives 127.5 + 0.5 = 128, and 1.0 gives 255.
 */
fun @receiver:FloatRange(from = 0.0, to = 1.0) Float.floatToByte(): Int = (this * 255 + .5f).toInt()
