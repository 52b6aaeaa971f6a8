/*
 * Logging contract that takes lazy message builders, so implementations can skip building text
 * they will not emit.
 */
package io.bidmachine.util.log

import io.bidmachine.util.ErrorInfo

interface LoggerInstance {

    fun warn(subTag: Any?, messageBuilder: () -> String)

    fun debug(subTag: Any?, messageBuilder: () -> String)

    /**
     * Errors are sent as warnings using the error's string form unless an implementation overrides
     * this.
     */
    fun logError(subTag: Any?, error: ErrorInfo) {
        warn(subTag) { error.toString() }
    }

    fun info(subTag: Any?, messageBuilder: () -> String)
}
