/*
 * Wraps an AdView and relays its events to an optional FullScreenAdListener. load attaches an
 * inner AdViewListener and starts loading. Each AdView callback enters a dispatch method, which
 * usually consults the shared AdState first and then posts the matching notify call to the main
 * thread, where the listener receives it. showAd checks readiness through the same state before
 * handing the ad to FullScreenAdPresenter. destroy marks the state and then destroys the view.
 */
package io.bidmachine.rendering.ad.fullscreen

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import io.bidmachine.rendering.ad.view.AdView
import io.bidmachine.rendering.ad.view.AdViewEventListener
import io.bidmachine.rendering.internal.state.AdState
import io.bidmachine.rendering.internal.state.DefaultAdState
import io.bidmachine.rendering.model.AdError
import io.bidmachine.rendering.model.AdParams
import io.bidmachine.rendering.model.CreativeReport
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.ActionError
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.ThreadUtils
import io.bidmachine.util.viewabilitytracker.model.ActionEvent

/**
 * Full-screen ad rendered through an [AdView].
 */
public class FullScreenAd2(
    context: Context,
    adParams: AdParams,
) {

    /**
     * Each notify method uses a safe call, so events arriving with no listener set are dropped.
     * Posted notifications read this field when they run, so a listener replaced in between
     * receives them.
     */
    private var listener: FullScreenAdListener? = null
    /**
     * Gates most dispatch methods and backs load, isReady and isExpired. Component and privacy
     * sheet dispatches never skip on it.
     */
    private val state: AdState = DefaultAdState("FullScreenAd")
    /**
     * Built from the application context, so the view does not keep the context passed to the
     * constructor. The Activity is supplied only later, in show.
     */
    private val adView: AdView = AdView(context.applicationContext, adParams)

    public fun setListener(listener: FullScreenAdListener?) {
        this@FullScreenAd2.listener = listener
    }

    internal fun load() {
        // When the state refuses, load returns without touching the view. Otherwise the listener
        // is set before startLoading, so events raised during loading are received.
        if (!state.canLoad()) return
        adView.setAdViewListener(AdViewListener())
        adView.startLoading()
    }

    internal fun show(activity: Activity) {
        adView.show(activity)
    }

    internal fun postError(error: AdError) {
        // postError has no state check, so errors sent here reach onRenderError even after
        // destroy. The listener call always runs on the main thread.
        ThreadUtils.runOnMainThread { notifyRenderError(error) }
    }

    internal fun setWatermark(drawable: Drawable?) {
        adView.setWatermark(drawable)
    }

    /**
     * The view is released first. The close dispatch that follows is still gated by the state and
     * posted to the main thread.
     */
    internal fun reset() {
        releaseAdView()

        dispatchAdClosed()
    }

    /**
     * Displays this [FullScreenAd2], or posts an error if it is not loaded.
     *
     * @param context Context used to present the ad.
     */
    public fun showAd(context: Context) {
        // A caller that shows too early gets onRenderError posted on the main thread instead of an
        // exception or a return value.
        if (!isReady) {
            postError(AdError("FullScreenAd not loaded"))
            return
        }

        FullScreenAdPresenter.show(this, context)
    }

    /**
     * Holds visibility state of [AdView].
     *
     * @see AdView.isViewVisible
     */
    public val isVisible: Boolean
        get() = adView.isViewVisible

    /**
     * Holds state of whether the [FullScreenAd2] is loaded and ready to be
     * displayed.
     */
    public val isReady: Boolean get() = state.isLoaded()

    /**
     * Checks if ad instance is expired.
     */
    public val isExpired: Boolean get() = state.isExpiredState

    /**
     * Releases any resources that may be associated with this [FullScreenAd2].
     */
    public fun destroy() {
        // The state is marked first, so any dispatch method that consults it while adView.destroy
        // runs sees the new state.
        state.destroy()
        adView.destroy()
    }

    //<editor-fold desc="AdView interactions">
    private fun dispatchReady() {
        // Only the state check runs on the calling thread; the listener call is posted. The AdView
        // ready event reaches listeners as onAdStarted.
        if (!state.tryDispatchOnce(true)) return
        ThreadUtils.runOnMainThread { notifyAdStarted() }
    }

    private fun notifyActionEvent(actionEvent: ActionEvent, error: ActionError?) {
        listener?.onActionEvent(this, actionEvent, error)
    }

    private fun notifyComponent(component: SystemComponent?) {
        listener?.onComponent(this, component)
    }

    private fun notifyAdImpression() {
        listener?.onAdImpression(this)
    }

    private fun notifyAdStarted() {
        listener?.onAdStarted(this)
    }

    private fun releaseAdView() {
        adView.release()
    }

    private fun dispatchAdClick() {
        // Uses the same once-only gate as dispatchReady, with a different flag.
        if (!state.tryDispatchOnce(false)) return
        ThreadUtils.runOnMainThread { notifyAdClicked() }
    }

    private fun notifyAdClicked() {
        listener?.onAdClicked(this)
    }

    private fun dispatchExpired() {
        if (!state.canDispatchExpired()) return
        ThreadUtils.runOnMainThread { notifyAdExpired() }
    }

    private fun dispatchLoadSuccess() {
        // Load success and show error share tryDispatch and differ only in the flag passed.
        if (!state.tryDispatch(true)) return
        ThreadUtils.runOnMainThread { notifyAdLoaded() }
    }

    private fun notifyAdLoaded() {
        listener?.onAdLoaded(this)
    }

    private fun dispatchBrokenCreative(brokenCreativeEvent: CreativeReport) {
        // Broken creative and action events are gated only by destruction and are not
        // deduplicated, so repeated events are each forwarded until destroy.
        if (state.isDestroyed) return
        ThreadUtils.runOnMainThread { notifyBrokenCreative(brokenCreativeEvent) }
    }

    private fun notifyRenderError(error: AdError) {
        listener?.onRenderError(this, error)
    }

    private fun dispatchActionEvent(actionEvent: ActionEvent, error: ActionError?) {
        if (state.isDestroyed) return
        ThreadUtils.runOnMainThread { notifyActionEvent(actionEvent, error) }
    }

    private fun dispatchAdClosed() {
        if (!state.canDispatchClosed()) return
        ThreadUtils.runOnMainThread { notifyAdImpression() }
    }

    private fun notifyAdExpired() {
        listener?.onAdExpired(this)
    }

    private fun notifyShowError(error: AdError) {
        listener?.onShowError(this, error)
    }

    private fun notifyAdShown() {
        listener?.onAdShown(this)
    }

    private fun dispatchAdShown() {
        // The shown notification goes out only when the state allows it.
        if (!state.canDispatchShown()) return
        ThreadUtils.runOnMainThread { notifyAdShown() }
    }

    private fun dispatchError(error: AdError) {
        if (!state.tryDispatch(false)) return
        ThreadUtils.runOnMainThread { notifyShowError(error) }
    }

    private fun notifyBrokenCreative(brokenCreativeEvent: CreativeReport) {
        listener?.onBrokenCreative(this, brokenCreativeEvent)
    }

    private fun dispatchComponent(systemComponent: SystemComponent?) {
        // The dispatch is recorded in the state but never suppressed, so every component event,
        // including a null component, is forwarded.
        state.markComponentDispatched()
        ThreadUtils.runOnMainThread { notifyComponent(systemComponent) }
    }

    private fun notifyPrivacySheet(privacySheetParams: PrivacySheetParams) {
        listener?.onPrivacySheet(this, privacySheetParams)
    }

    private fun dispatchPrivacySheet(privacySheetParams: PrivacySheetParams) {
        // Not checked against the state at all, so privacy sheet requests are forwarded even after
        // destroy.
        ThreadUtils.runOnMainThread { notifyPrivacySheet(privacySheetParams) }
    }

    /**
     * An inner class, so it can call the outer private dispatch methods. Most callbacks map
     * one-to-one onto a dispatch method; onReset and onError instead go to reset and postError.
     */
    private inner class AdViewListener : AdViewEventListener {

        override fun onReady(adView: AdView) {
            dispatchReady()
        }

        override fun onAdLoaded(adView: AdView) {
            dispatchLoadSuccess()
        }

        override fun onComponent(adView: AdView, component: SystemComponent?) {
            dispatchComponent(component)
        }

        override fun onActionEvent(
            adView: AdView,
            actionEvent: ActionEvent,
            error: ActionError?
        ) {
            dispatchActionEvent(actionEvent, error)
        }

        override fun onAdExpired(adView: AdView) {
            dispatchExpired()
        }

        override fun onReset(adView: AdView) {
            // Releases the view and then runs the gated close dispatch, in that order.
            reset()
        }

        override fun onBrokenCreative(adView: AdView, brokenCreativeEvent: CreativeReport) {
            dispatchBrokenCreative(brokenCreativeEvent)
        }

        override fun onError(adView: AdView, error: AdError) {
            // Load errors take the ungated postError path to onRenderError. Show errors go through
            // dispatchError and its tryDispatch gate to onShowError.
            postError(error)
        }

        override fun onShowError(adView: AdView, error: AdError) {
            dispatchError(error)
        }

        override fun onAdClick(adView: AdView) {
            dispatchAdClick()
        }

        override fun onShown(adView: AdView) {
            dispatchAdShown()
        }

        override fun onPrivacySheet(adView: AdView, privacySheetParams: PrivacySheetParams) {
            dispatchPrivacySheet(privacySheetParams)
        }
    }
    //</editor-fold desc="AdView interactions">

}
