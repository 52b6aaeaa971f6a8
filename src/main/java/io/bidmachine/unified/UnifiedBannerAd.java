/*
 * Renderable unified ad type bound to banner callbacks and banner request parameters.
 */
package io.bidmachine.unified;

public abstract class UnifiedBannerAd
        extends UnifiedRenderableAdBase<UnifiedBannerCallback, UnifiedBannerRequestParams> {

}
