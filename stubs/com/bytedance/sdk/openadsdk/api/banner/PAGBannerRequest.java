package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;

/** Stand-in for the Pangle SDK's banner request: where the view is made, its size. */
public class PAGBannerRequest {
    final Context context;
    final PAGBannerSize size;

    public PAGBannerRequest(Context context, PAGBannerSize size) {
        this.context = context;
        this.size = size;
    }
}
