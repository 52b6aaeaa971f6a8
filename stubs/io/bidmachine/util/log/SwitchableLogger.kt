package io.bidmachine.util.log

import android.util.Log

/**
 * Stand-in for the BidMachine SDK's switchable logger behind BidMachineLog: writes to the Android
 * log under its tag while enabled (off at first), and builds no message while disabled.
 */
class SwitchableLogger(private val tag: String) : LoggerInstance {

    @Volatile
    private var enabled = false

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    override fun warn(subTag: Any?, messageBuilder: () -> String) {
        if (enabled) Log.w(tag, "$subTag: ${messageBuilder()}")
    }

    override fun debug(subTag: Any?, messageBuilder: () -> String) {
        if (enabled) Log.d(tag, "$subTag: ${messageBuilder()}")
    }

    override fun info(subTag: Any?, messageBuilder: () -> String) {
        if (enabled) Log.i(tag, "$subTag: ${messageBuilder()}")
    }
}
