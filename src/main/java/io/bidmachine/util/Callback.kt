/*
 * Single-method interface that takes one non-null input and can be written as a lambda.
 */
package io.bidmachine.util

import androidx.annotation.NonNull

public fun interface Callback<I> {

    public fun execute(@NonNull input: I)
}
