/*
 * Callback for banner loads that reports the loaded view, which may be null.
 */
package io.bidmachine.unified;

import android.view.View;

import androidx.annotation.Nullable;

public interface UnifiedBannerCallback extends UnifiedAdCallback {

    void onAdLoaded(@Nullable View view);

}
