/*
 * Returns strings unchanged and turns any other value into its toString(), so the fallback applies
 * only to null input.
 */
package io.bidmachine.util.conversion

internal class StringConverter : BaseConverter<String>() {

    override fun parseString(value: String): String {
        return value
    }

    override fun fromAny(value: Any): String {
        return value.toString()
    }
}
