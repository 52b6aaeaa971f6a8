/*
 * Base for network ad implementations, typed by their callback and request-parameter kinds.
 * Subclasses must implement load, which may throw. The lifecycle hooks, the logging toggle and
 * getExtras are optional and do nothing by default, with extras returning null.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.ContextProvider;
import io.bidmachine.NetworkAdUnit;

import java.util.Map;

public abstract class UnifiedAdBase<UnifiedAdCallbackType extends UnifiedAdCallback, UnifiedAdRequestParamsType extends UnifiedRequestParameters> {

    /**
     * Receives the key and the network ad unit as well as the request parameters. Any Throwable is
     * left for the caller to handle.
     */
    public abstract void load(@NonNull ContextProvider contextProvider,
                              @NonNull UnifiedAdCallbackType callback,
                              @NonNull UnifiedAdRequestParamsType requestParams,
                              @NonNull UnifiedAdKey adKey,
                              @NonNull NetworkAdUnit adUnit) throws Throwable;

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public @Nullable Map<String, Object> getExtras() {
        return null;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
    }
}
