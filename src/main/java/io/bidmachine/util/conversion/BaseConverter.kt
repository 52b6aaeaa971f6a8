/*
 * Turns strings or arbitrary values into T, and returns the caller's fallback whenever the input
 * is null or the subclass conversion yields null, so subclasses only supply the two raw
 * conversions.
 */
package io.bidmachine.util.conversion

internal abstract class BaseConverter<T : Any> : Converter<T> {

    protected abstract fun parseString(value: String): T?

    protected abstract fun fromAny(value: Any): T?

    fun convertAny(value: Any?, fallback: T?): T? {
        return when (value) {
            null -> fallback
            else -> fromAny(value) ?: fallback
        }
    }

    override fun toOrDefault(value: String?, fallback: T?): T? {
        return when (value) {
            null -> fallback
            else -> parseString(value) ?: fallback
        }
    }
}
