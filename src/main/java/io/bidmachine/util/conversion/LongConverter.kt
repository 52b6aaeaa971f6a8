/*
 * Converts numbers and decimal strings to Long, where unparseable or out-of-range strings become
 * null so the caller receives its fallback.
 */
package io.bidmachine.util.conversion

internal class LongConverter : BaseConverter<Long>() {

    override fun parseString(value: String): Long? {
        return try {
            value.toLong()
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Numbers are narrowed with toLong, so 7.8 becomes 7, and strings go through toOrDefault with
     * a null fallback.
     */
    override fun fromAny(value: Any): Long? {
        return when (value) {
            is Number -> value.toLong()
            is String -> toOrDefault(value)
            else -> null
        }
    }
}
