/*
 * Unified ad base that adds an optional renderer configuration step. The default does nothing, and
 * subclasses may override it and throw.
 */
package io.bidmachine.unified;

import androidx.annotation.Nullable;

import io.bidmachine.RendererConfiguration;

public abstract class UnifiedRenderableAdBase<UnifiedAdCallbackType extends UnifiedAdCallback, UnifiedAdRequestParamsType extends UnifiedRequestParameters>
        extends UnifiedAdBase<UnifiedAdCallbackType, UnifiedAdRequestParamsType> {

    public void configureRenderer(@Nullable RendererConfiguration rendererConfiguration) throws Throwable {

    }
}
