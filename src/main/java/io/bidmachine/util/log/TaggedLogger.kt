/*
 * Forwards each message to a wrapped logger, by default the shared BidMachineLog one, and
 * substitutes its own tag when the caller passes a null subTag. Builders are passed through
 * unevaluated. logError is inherited, so errors reach the wrapped logger as warnings under the
 * same tag rule.
 */
package io.bidmachine.util.log

internal class TaggedLogger(
    private val tag: String,
    private val logger: LoggerInstance = BidMachineLog.getLogger(),
) : LoggerInstance {

    override fun warn(subTag: Any?, messageBuilder: () -> String) {
        logger.warn(subTag ?: tag, messageBuilder)
    }

    override fun debug(subTag: Any?, messageBuilder: () -> String) {
        logger.debug(subTag ?: tag, messageBuilder)
    }

    override fun info(subTag: Any?, messageBuilder: () -> String) {
        logger.info(subTag ?: tag, messageBuilder)
    }

}
