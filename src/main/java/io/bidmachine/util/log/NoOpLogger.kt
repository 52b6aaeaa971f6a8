/*
 * Logger that discards every message without calling its builder. The companion exposes one shared
 * instance, and the class is open so subclasses can override selected levels.
 */
package io.bidmachine.util.log

open class NoOpLogger : LoggerInstance {

    override fun warn(subTag: Any?, messageBuilder: () -> String) {
        // no-op
    }

    override fun debug(subTag: Any?, messageBuilder: () -> String) {
        // no-op
    }

    override fun info(subTag: Any?, messageBuilder: () -> String) {
        // no-op
    }

    companion object {

        private val instance: LoggerInstance = NoOpLogger()

        fun getInstance(): LoggerInstance = instance
    }
}
