package io.bidmachine.util.gradient

/**
 * Null results become 0, which is fully transparent black in ARGB.
 */
internal fun <T> Array<out T>.mapToIntArray(transform: (T) -> Int?): IntArray {
    return IntArray(size) { i ->
        transform(this[i]) ?: 0
    }
}

/**
 * Determines if the color is fully opaque.
 */
internal fun isOpaque(color: Int): Boolean {
    return (color shr 24 and 0xff) == 255
}
