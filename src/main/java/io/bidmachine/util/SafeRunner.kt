package io.bidmachine.util

import androidx.annotation.CallSuper

public object SafeRunner {

    @CallSuper
    @JvmStatic
    public fun executeSafely(action: SafeAction) {
        // The action's own onError receives any failure. Exceptions thrown there are swallowed, so
        // this call never throws.
        try {
            action.execute()
        } catch (throwable: Throwable) {
            try {
                action.onError(throwable)
            } catch (ignore: Throwable) {
                // errors thrown by the error handler are ignored
            }
        }
    }

    // default error handling does nothing
    @JvmStatic
    @Throws(Throwable::class)
    public fun onError(action: SafeAction, throwable: Throwable) {
    }
}
