/*
 * Passes Activity window changes to ActivityWindowUtils and queues runnables on one shared
 * HandlerTaskExecutor. post returns false for a null runnable and otherwise returns the executor's
 * submit result. postWithInput wraps a callback and its input in a runnable, so the callback runs
 * later through that same executor.
 */
package io.bidmachine.util

import android.app.Activity
import android.view.Window
import androidx.annotation.ColorInt
import io.bidmachine.util.taskmanager.TaskExecutor
import io.bidmachine.util.taskmanager.handler.HandlerTaskExecutor

object UiThreadUtils {

    /**
     * Created once with the object and shared by every post call.
     */
    private val executor: TaskExecutor = HandlerTaskExecutor()

    @JvmStatic
    fun prepareActivity(activity: Activity) {
        ActivityWindowUtils.prepare(activity)
    }

    @JvmStatic
    fun setFullscreen(activity: Activity) {
        ActivityWindowUtils.enableFullscreen(activity)
    }

    @JvmStatic
    fun resetActivity(activity: Activity) {
        ActivityWindowUtils.resetWindow(activity)
    }

    @JvmStatic
    fun post(runnable: Runnable?): Boolean {
        return if (runnable == null) {
            false
        } else executor.submit(runnable)
    }

    fun <I> postWithInput(input: I, postMethod: Callback<I>?) {
        if (postMethod == null) {
            return
        }
        // The input is captured now and handed to the callback when the runnable runs. The Boolean
        // from post is not passed back to the caller.
        post { runCallback(postMethod, input) }
    }

    // Errors thrown by the callback are swallowed
    private fun <T> runCallback(callback: Callback<T>, o: T) {
        try {
            callback.execute(o)
        } catch (ignored: Throwable) {
        }
    }

    @JvmStatic
    fun setStatusBarColor(window: Window?, @ColorInt color: Int) = ActivityWindowUtils.applyStatusBarColor(window, color)
}
