package com.google.ads.consent;

import android.content.Context;

import com.jh.utils.ConsentUtil;

/**
 * Whether an ad SDK may be asked with the user's personal data (GDPR does not apply, or the user
 * consented); otherwise the custom events ask for non-personalised ads.
 */
public class GDPRHelper {
    private static final GDPRHelper instance = new GDPRHelper();

    public static GDPRHelper getInstance() {
        return instance;
    }

    public boolean needInitSDK(Context context) {
        return ConsentUtil.getInstance().isAllowPersonalAds(context);
    }
}
