/*
 * Shows a countdown timer as this ad form's view and drives it from the form's lifecycle. A time
 * string is parsed into milliseconds, which set the timer's duration before it starts. Showing the
 * form resumes the timer, hiding pauses it, and destroying resets it. When the timer finishes, the
 * event is passed on to the form's lifecycle listener.
 */
package io.bidmachine.rendering.internal.adform.countdown

import android.content.Context
import android.view.View
import io.bidmachine.rendering.MediaSourceLoader
import io.bidmachine.rendering.internal.AdLogger
import io.bidmachine.rendering.internal.adform.AbstractAdForm
import io.bidmachine.rendering.internal.adform.AdFormListener
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.PlaybackCallback
import io.bidmachine.rendering.internal.view.CountdownView
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.utils.TimeUtils

internal class CountdownAdForm(
    context: Context,
    assetsHolder: Any,
    repository: MediaSourceLoader,
    adElementParams: AdElementParams,
    adFormListener: AdFormListener,
    eventCallback: PlaybackCallback,
    brokenCreativeDetector: BrokenCreativeDetector?
) : AbstractAdForm(
    context,
    assetsHolder,
    repository,
    adElementParams,
    adFormListener,
    eventCallback,
    brokenCreativeDetector
) {

    private val countdownView = CountdownView(context).apply {
        setListener(CountdownListener())
    }

    override fun startCountdown(time: String?) {
        // If the time can't be parsed, only a warning is logged; the timer gets no duration and
        // doesn't start.
        val millis = TimeUtils.parse(time) ?: run {
            AdLogger.warn("Can't obtain time to start")
            return
        }
        countdownView.setDuration(millis)
        countdownView.start()
    }

    override fun register() = adFormListener.register(this)

    override fun onShow() {
        // The timer resumes before the base show handling runs, while on hide it pauses only after
        // the base handling.
        countdownView.resume()
        super.onShow()
    }

    override fun onHide() {
        super.onHide()
        countdownView.pause()
    }

    override fun onDestroyInternal() {
        countdownView.reset()
    }

    /**
     * The same timer instance is returned on every call, so the lifecycle methods always act on
     * the view that is shown.
     */
    override fun createView(): View = countdownView

    private inner class CountdownListener : CountdownView.Listener {

        override fun onFinished() {
            lifecycleListener.onFinished()
        }
    }
}
