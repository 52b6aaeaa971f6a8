/*
 * Converts Boolean or String values to Boolean, and any other type yields null. Strings never
 * fail: anything other than a case-insensitive "true" parses as false, so the fallback applies
 * only to null input.
 */
package io.bidmachine.util.conversion

internal class BooleanConverter : BaseConverter<Boolean>() {

    override fun parseString(value: String): Boolean {
        return value.toBoolean()
    }

    override fun fromAny(value: Any): Boolean? {
        return when (value) {
            is Boolean -> value
            is String -> parseString(value)
            else -> null
        }
    }
}
