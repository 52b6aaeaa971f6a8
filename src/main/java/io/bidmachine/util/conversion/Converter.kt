/*
 * Shared contract: parse a nullable string and return the fallback when parsing yields nothing.
 */
package io.bidmachine.util.conversion

internal interface Converter<T> {

    fun toOrDefault(value: String?, fallback: T? = null): T?
}
