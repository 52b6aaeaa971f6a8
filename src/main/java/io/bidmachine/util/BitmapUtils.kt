/*
 * Turns byte arrays and files into bitmaps, wraps bitmaps as drawables, and downscales or recycles
 * them. Each decode has a throwing infix form and a safe form. The safe form runs it in
 * runCatching and returns null on any failure. The file form also returns null without decoding
 * when isValidFile is false.
 */
package io.bidmachine.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import io.bidmachine.util.file.isValidFile
import java.io.File

fun Bitmap.toDrawable(context: Context): BitmapDrawable = toDrawableWithResources(context.resources)

fun Bitmap.toDrawableWithResources(resources: Resources) = BitmapDrawable(resources, this)

@Throws(Throwable::class)
infix fun ByteArray.decodeByteArray(bitmapFactoryOptions : BitmapFactory.Options?): Bitmap? =
    BitmapFactory.decodeByteArray(this, 0, size, bitmapFactoryOptions)

/**
 * BitmapFactory itself returns null for bytes it cannot decode, so a null result can mean
 * undecodable data as well as a caught exception.
 */
fun ByteArray.decodeBytesSafely(bitmapFactoryOptions: BitmapFactory.Options? = null) =
    runCatching { this decodeByteArray bitmapFactoryOptions }
        .getOrNull()

@Throws(Throwable::class)
infix fun File.decodeBitmapFile(bitmapFactoryOptions: BitmapFactory.Options): Bitmap =
    BitmapFactory.decodeFile(path, bitmapFactoryOptions)

infix fun File.decodeFileSafely(bitmapFactoryOptions: BitmapFactory.Options) =
    when {
        !isValidFile -> null
        else -> {
            runCatching { this decodeBitmapFile bitmapFactoryOptions }
                .getOrNull()
        }
    }


// Falls back to the original bitmap when scaling fails
infix fun Bitmap.downscale(downscaleFactor: Double) =
    when {
        // Factors at or below 1 return the same bitmap, so the result is never larger. Example:
        // 1001x600 with factor 2.0 gives 500x300, since toInt truncates. A factor big enough to
        // make a side 0 makes createScaledBitmap throw, and the catch keeps the original.
        downscaleFactor > 1 -> {
            runCatching {
                Bitmap.createScaledBitmap(
                    this,
                    (width / downscaleFactor).toInt(),
                    (height / downscaleFactor).toInt(),
                    true
                )
            }.getOrNull() ?: this
        }
        else -> this
    }

fun Bitmap.recycleBitmap() {
    // Any exception from recycle is dropped.
    runCatching { recycle() }
}
