package io.bidmachine.rendering.ad.fullscreen

import io.bidmachine.rendering.ad.AdEventListener

/**
 * Callback interface for events dispatched from [FullScreenAd2].
 */
public interface FullScreenAdListener : AdEventListener<FullScreenAd2>
