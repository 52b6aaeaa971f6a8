/*
 * Gives implementers a read-only string key.
 */
package io.bidmachine.util

public interface KeyProvider {

    public val key: String
}
