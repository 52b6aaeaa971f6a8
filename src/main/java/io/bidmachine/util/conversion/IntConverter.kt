/*
 * Converts numbers and decimal strings to Int, where unparseable or out-of-range strings become
 * null so the caller receives its fallback.
 */
package io.bidmachine.util.conversion

internal class IntConverter : BaseConverter<Int>() {

    override fun parseString(value: String): Int? {
        return try {
            value.toInt()
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Numbers are narrowed with toInt, so 3.9 becomes 3, and strings go through toOrDefault with a
     * null fallback.
     */
    override fun fromAny(value: Any): Int? {
        return when (value) {
            is Number -> value.toInt()
            is String -> toOrDefault(value)
            else -> null
        }
    }
}
