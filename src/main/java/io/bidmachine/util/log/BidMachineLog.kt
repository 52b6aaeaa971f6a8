/*
 * Holds one switchable logger tagged "BidMachineUtil". setEnabled toggles it, and getLogger hands
 * it to internal loggers.
 */
package io.bidmachine.util.log

object BidMachineLog {

    private val logger: SwitchableLogger = SwitchableLogger("BidMachineUtil")

    @JvmStatic
    fun setEnabled(value: Boolean) {
        logger.setEnabled(value)
    }

    internal fun getLogger(): SwitchableLogger {
        return logger
    }

}
