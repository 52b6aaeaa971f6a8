/*
 * Unified full-screen ad that adds a required render step to the load contract, and that step may
 * throw. onRenderStart and setMuted are optional hooks that do nothing by default.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.ContextProvider;
import io.bidmachine.RendererConfiguration;

public abstract class UnifiedFullScreenAd
        extends UnifiedAdBase<UnifiedFullScreenCallback, UnifiedFullScreenRequestParams> {

    public abstract void render(@NonNull ContextProvider contextProvider,
                                @NonNull UnifiedFullScreenCallback callback,
                                @Nullable RendererConfiguration configuration) throws Throwable;

    public void onRenderStart() {
    }

    public void setMuted(boolean mute) {
    }

}
