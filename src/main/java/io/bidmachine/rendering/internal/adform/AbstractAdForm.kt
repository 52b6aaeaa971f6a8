/*
 * Drives the view of one ad element. The subclass supplies the view through createView, and
 * attachViews may wrap it in a configured FrameLayout. Rendering is gated by two flags. Visibility
 * comes in through setVisible, lockVisibility and resetVisibilityLock, and shown state through
 * onShow and onHide. Both paths end in updateVisibility, which starts rendering when both flags
 * hold and stops the broken-creative detector when either drops. The AtomicBoolean isShowing makes
 * each transition fire once. Until attachViews sets a wrapper, contentView is just createView's
 * result. destroy runs the base teardown, then releases the binder and the detector.
 */
package io.bidmachine.rendering.internal.adform

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import io.bidmachine.iab.utils.ClickAreaFactory
import io.bidmachine.rendering.MediaSourceLoader
import io.bidmachine.rendering.internal.AdFormHelper
import io.bidmachine.rendering.internal.AdFormView
import io.bidmachine.rendering.internal.AdLogger
import io.bidmachine.rendering.internal.AdTrackerFactory
import io.bidmachine.rendering.internal.BaseAdForm
import io.bidmachine.rendering.internal.ConfigurableView
import io.bidmachine.rendering.internal.ViewBinder
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.PlaybackCallback
import io.bidmachine.rendering.model.AdElementConfig
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.AdElementType
import io.bidmachine.rendering.model.AdLayoutHelper
import io.bidmachine.rendering.utils.AdLifecycleListener
import io.bidmachine.util.ViewIdGenerator
import io.bidmachine.util.applyBackgroundColor
import io.bidmachine.util.hide
import io.bidmachine.util.show
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class AbstractAdForm(
    context: Context,
    val assetsHolder: Any,
    protected val repository: MediaSourceLoader,
    final override val adElementParams: AdElementParams,
    protected val adFormListener: AdFormListener,
    eventCallback: PlaybackCallback,
    private val brokenCreativeDetector: BrokenCreativeDetector?
) : BaseAdForm(eventCallback), AdFormView, View.OnClickListener, AdLifecycleListener {

    val appContext: Context = context.applicationContext
    val adElementConfig: AdElementConfig = adElementParams.config

    /**
     * Null when the config has no binding config, in which case bindView falls back to applying
     * the background color.
     */
    private val viewBinder = adElementConfig.bindingConfig?.let { config ->
        AdTrackerFactory.create(config, appContext, repository)
    }

    /**
     * Set only by attachViews, and only for a non-empty wrapper config, so contentView returns
     * either this wrapper or the bare view.
     */
    private var wrapperLayout: ViewGroup? = null

    /**
     * While true, setVisible still records the request in visibleByDefault but leaves the view and
     * isViewVisible unchanged.
     */
    @Volatile
    private var visibilityLocked = false

    @Volatile
    private var isShown = false
    private val isShowing = AtomicBoolean(false)

    /**
     * Holds the last requested visibility, even one made while locked, so resetVisibilityLock can
     * reapply it.
     */
    @Volatile
    private var visibleByDefault = true

    /**
     * The actual visibility applied to the view, which updateVisibility combines with isShown.
     */
    @Volatile
    private var isViewVisible = visibleByDefault

    override val contentView: View? get() = wrapperLayout ?: createView()

    override val isVisible get() = isViewVisible

    override val adName: String get() = adElementParams.name

    override fun onReady() {
        AdFormHelper.notifyReady(this)
    }

    override fun onShow() {
        markShown()
    }

    override fun onHide() {
        markHidden()
    }

    override fun onClickAreaCreated(clickAreaFactory: ClickAreaFactory) {
    }

    override fun onClick(v: View?) {
        notifyClick()
    }

    /**
     * The lock is cleared before calling setVisible, otherwise the reapplied value would be
     * ignored again.
     */
    override fun resetVisibilityLock() {
        visibilityLocked = false
        setVisible(visibleByDefault)
    }

    override fun attachToGroup(group: ViewGroup?) {
        AdFormHelper.attach(this, group)
    }

    override fun toString(): String {
        return "type - ${adElementParams.type}, name - ${adElementParams.name}"
    }

    open fun notifyClick() {
        // Reports the id of the view from createView, or View.NO_ID when createView returns null.
        eventCallback.onProgressChanged(createView()?.id ?: View.NO_ID)
    }

    override fun setVisible(visible: Boolean) {
        visibleByDefault = visible
        if (!visibilityLocked) {
            if (visible) {
                contentView.show()
            } else {
                contentView.hide()
            }
            isViewVisible = visible
            updateVisibility()
        }
    }

    /**
     * The value is applied before locking, so the lock freezes it. If a lock is already in place,
     * setVisible skips the view and only visibleByDefault changes.
     */
    override fun lockVisibility(visible: Boolean) {
        setVisible(visible)
        visibilityLocked = true
    }

    open fun markShown() {
        isShown = true
        updateVisibility()
    }

    open fun markHidden() {
        isShown = false
        updateVisibility()
    }

    // Rendering runs only while the form is both shown and visible
    fun updateVisibility() {
        // With no view, neither flag transition is acted on and isShowing keeps its value.
        val view = createView() ?: return
        val visible = isViewVisible && isShown
        if (visible) {
            // For example, onShow followed by two setVisible(true) calls starts rendering once,
            // because the second compareAndSet finds true.
            if (isShowing.compareAndSet(false, true)) {
                startRendering(view)
            }
        } else {
            // Only a real shown-to-hidden transition stops the detector; repeated hides do
            // nothing.
            if (isShowing.compareAndSet(true, false)) {
                onBrokenCreativeCheck()
            }
        }
    }

    protected fun logMessage(message: String) {
        AdLogger.log(adName, message)
    }

    /**
     * Returns false when createView gives no view; in that case nothing is wrapped, tagged or
     * bound.
     */
    fun attachViews(): Boolean {
        val child = createView() ?: return false
        adElementConfig.wrapperConfig?.takeIf { !it.isEmpty }?.let {
            val root = FrameLayout(appContext).apply {
                id = ViewIdGenerator.generateId()
            }
            AdLayoutHelper.applyConfig(root, it)
            root.addView(child, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            wrapperLayout = root
        }

        // When a wrapper exists, the generated id, the tag and the click listener go on the
        // wrapper, not the child.
        val content = contentView ?: return false
        content.id = ViewIdGenerator.generateId()
        content.tag = adElementParams.name
        if (adElementConfig.clickable == true) {
            content.setOnClickListener(this)
        }
        // If the form is already shown, this setVisible call can start rendering through
        // updateVisibility.
        adElementConfig.visible?.let { visible ->
            setVisible(visible)
        }

        // A ConfigurableView applies the element config itself; any other view goes through
        // bindView.
        if (child is ConfigurableView) {
            child.configure(adElementConfig)
        } else {
            bindView(child, viewBinder)
        }
        return true
    }

    /**
     * Binds assets without forcing, starts broken-creative detection on the view, then tells the
     * listener the form is shown.
     */
    fun startRendering(view: View) {
        viewBinder?.bind(
            assetsHolder,
            view,
            force = false,
            options = ViewBinder.ViewBindingOptions()
        )
        brokenCreativeDetector?.start(view)
        adFormListener.onAdFormShown(this)
    }

    abstract fun createView(): View?

    protected open fun bindView(view: View, viewBinder: ViewBinder?) {
        if (viewBinder != null) {
            viewBinder.bind(assetsHolder, view)
        } else {
            // Only reached without a binder, and skipped for the Image and Label types listed in
            // excludedTypes.
            adElementConfig.backgroundColor
                ?.takeUnless { adElementParams.type in excludedTypes }
                ?.let { backgroundColor ->
                    view.applyBackgroundColor(backgroundColor)
                }
        }
    }

    fun onBrokenCreativeCheck() {
        brokenCreativeDetector?.stop()
    }

    override fun destroy() {
        super.destroy()
        viewBinder?.release()
        brokenCreativeDetector?.destroy()
        onDestroyInternal()
    }

    protected open fun onDestroyInternal() {}

    companion object {
        // Types that never get the configured background color
        private val excludedTypes = arrayOf(
            AdElementType.Image,
            AdElementType.Label
        )
    }

}
