/*
 * Builds the concrete ad form for an element by switching on its AdElementType. Every form gets
 * the application context, the shared MediaSourceLoader and the caller's listener, callback and
 * detector. Mraid and Video forms also get a measurer assembled from the element's
 * measurerProvider and verificationConfigs. Both measurer builders follow the same steps: return
 * null when there is no provider or no configs, create one measurer per vendor entry, drop entries
 * that throw or return null, and wrap the rest in a composite. Image, Label, Progress and
 * Countdown forms get no measurer.
 */
package io.bidmachine.rendering.internal.adform

import android.content.Context
import io.bidmachine.rendering.MediaSourceLoader
import io.bidmachine.rendering.internal.adform.countdown.CountdownAdForm
import io.bidmachine.rendering.internal.adform.html.MraidAdForm
import io.bidmachine.rendering.internal.adform.image.ImageAdForm
import io.bidmachine.rendering.internal.adform.label.LabelAdForm
import io.bidmachine.rendering.internal.adform.progress.ProgressAdForm
import io.bidmachine.rendering.internal.adform.video.VideoAdForm
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.PlaybackCallback
import io.bidmachine.rendering.measurer.CompositeHtmlMeasurer
import io.bidmachine.rendering.measurer.CompositeVideoMeasurer
import io.bidmachine.rendering.measurer.HtmlMeasurer
import io.bidmachine.rendering.measurer.MeasurerProvider
import io.bidmachine.rendering.measurer.VideoMeasurer
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.AdElementType
import io.bidmachine.rendering.model.VerificationConfig

internal class AdFormFactory(
    context: Context,
    private val adRepository: MediaSourceLoader
) {

    /**
     * Forms receive this application context rather than the context passed to the factory.
     */
    private val appContext = context.applicationContext

    fun createAdForm(
        assetsHolder: Any,
        adElementParams: AdElementParams,
        adFormListener: AdFormListener,
        eventCallback: PlaybackCallback,
        brokenCreativeDetector: BrokenCreativeDetector?
    ): AbstractAdForm {
        // Each branch only differs in which constructor it calls and in the parameter names that
        // constructor uses, such as adRepository versus repository.
        return when (adElementParams.type) {
            AdElementType.Mraid -> {
                // Mraid forms also take the element's scripts and an HTML measurer, which may be
                // null.
                MraidAdForm(
                    context = appContext,
                    assetsHolder = assetsHolder,
                    adRepository = adRepository,
                    adElementParams = adElementParams,
                    adFormListener = adFormListener,
                    adFormEventCallback = eventCallback,
                    brokenCreativeDetector = brokenCreativeDetector,
                    htmlMeasurer = createHtmlMeasurer(
                        adElementParams.measurerProvider,
                        adElementParams.verificationConfigs
                    ),
                    scripts = adElementParams.scripts
                )
            }
            AdElementType.Video -> {
                // Video forms take a video measurer, which is null when no vendor produced one.
                VideoAdForm(
                    context = appContext,
                    assetsHolder = assetsHolder,
                    repository = adRepository,
                    adElementParams = adElementParams,
                    adFormListener = adFormListener,
                    eventCallback = eventCallback,
                    brokenCreativeDetector = brokenCreativeDetector,
                    videoMeasurer = createVideoMeasurer(
                        adElementParams.measurerProvider,
                        adElementParams.verificationConfigs
                    )
                )
            }
            // From here on, the forms take only the common arguments and no measurer.
            AdElementType.Image -> {
                ImageAdForm(
                    context = appContext,
                    assetsHolder = assetsHolder,
                    adRepository = adRepository,
                    adElementParams = adElementParams,
                    adFormListener = adFormListener,
                    adFormEventCallback = eventCallback,
                    brokenCreativeDetector = brokenCreativeDetector
                )
            }
            AdElementType.Label -> {
                LabelAdForm(
                    context = appContext,
                    assetsHolder = assetsHolder,
                    adRepository = adRepository,
                    adElementParams = adElementParams,
                    adFormListener = adFormListener,
                    adFormEventCallback = eventCallback,
                    brokenCreativeDetector = brokenCreativeDetector
                )
            }
            AdElementType.Progress -> {
                ProgressAdForm(
                    context = appContext,
                    assetsHolder = assetsHolder,
                    adRepository = adRepository,
                    adElementParams = adElementParams,
                    adFormListener = adFormListener,
                    adFormEventCallback = eventCallback,
                    brokenCreativeDetector = brokenCreativeDetector
                )
            }
            AdElementType.Countdown -> {
                CountdownAdForm(
                    context = appContext,
                    assetsHolder = assetsHolder,
                    repository = adRepository,
                    adElementParams = adElementParams,
                    adFormListener = adFormListener,
                    eventCallback = eventCallback,
                    brokenCreativeDetector = brokenCreativeDetector
                )
            }
        }
    }

    /**
     * Combines the HTML measurers of all vendors that could be created. For example, three configs
     * where one throws and one returns null give a composite of one measurer; if all three fail,
     * the result is null.
     */
    fun createHtmlMeasurer(
        measurerProvider: MeasurerProvider?,
        verificationConfigs: List<VerificationConfig>?
    ): HtmlMeasurer? {
        // A null provider, a null list or an empty list returns null without calling the provider.
        if (measurerProvider == null || verificationConfigs.isNullOrEmpty()) {
            return null
        }
        val measurers = mutableListOf<HtmlMeasurer>()
        // Measurers are added in the same order as verificationConfigs.
        for (vendor in verificationConfigs) {
            // A failing vendor is skipped so the remaining measurers still work
            val measurer = runCatching {
                measurerProvider.createHtmlMeasurer(appContext, vendor.vendorKey, vendor.parameters)
            }.getOrNull()
            if (measurer != null) {
                measurers.add(measurer)
            }
        }
        // Null rather than an empty composite, so MraidAdForm receives null when no vendor
        // succeeded.
        return if (measurers.isEmpty()) null else CompositeHtmlMeasurer(measurers)
    }

    /**
     * Same steps as createHtmlMeasurer, but through createVideoMeasurer and
     * CompositeVideoMeasurer.
     */
    fun createVideoMeasurer(
        measurerProvider: MeasurerProvider?,
        verificationConfigs: List<VerificationConfig>?
    ): VideoMeasurer? {
        // No provider or no configs means no video measurement, and the provider is never called.
        if (measurerProvider == null || verificationConfigs.isNullOrEmpty()) {
            return null
        }
        val measurers = mutableListOf<VideoMeasurer>()
        for (vendor in verificationConfigs) {
            // A failing vendor is skipped so the remaining measurers still work
            val measurer = runCatching {
                measurerProvider.createVideoMeasurer(appContext, vendor.vendorKey, vendor.parameters)
            }.getOrNull()
            if (measurer != null) {
                measurers.add(measurer)
            }
        }
        // Null rather than an empty composite, so VideoAdForm receives null when no vendor
        // succeeded.
        return if (measurers.isEmpty()) null else CompositeVideoMeasurer(measurers)
    }

}
