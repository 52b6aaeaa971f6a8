package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.MediaResource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.VastCreativeInfo

/**
 * Represents a VAST creative for rendering, containing its media resource, size and tracking URLs.
 */
internal class RenderableCreative(
    val resource: MediaResource,
    val width: Int,
    val height: Int,
    val clickThroughUrl: String?,
    val clickTracking: List<String>,
    val viewTracking: List<String>,
    val durationMillis: Long?,
    val companion: VastCreativeInfo?,
)
