/*
 * Reports success or failure and may carry a SystemComponent. The factory's success() and
 * failure() return shared instances that hold no component, so a result with a component needs the
 * constructor.
 */
package io.bidmachine.util

public class ComponentResult(
    private val successful: Boolean,
    private val component: SystemComponent? = null
) {

    public val isSuccess: Boolean
        get() = successful

    public fun getComponent(): SystemComponent? {
        return component
    }

    public companion object ResultFactory {

        private val SUCCESS = ComponentResult(true)
        private val FAILURE = ComponentResult(false)

        @JvmStatic
        public fun success(): ComponentResult {
            return SUCCESS
        }

        @JvmStatic
        public fun failure(): ComponentResult {
            return FAILURE
        }
    }
}
