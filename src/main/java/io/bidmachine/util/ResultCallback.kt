/*
 * Callback with separate result and error handlers, both allowed to throw.
 */
package io.bidmachine.util

public interface ResultCallback<T> : Callback<T> {

    @Throws(Throwable::class)
    public fun onResult(input: T)

    @Throws(Throwable::class)
    public fun onError(throwable: Throwable)
}
