package com.moloco.sdk.publisher.init;

import android.content.Context;

import com.moloco.sdk.publisher.MediationInfo;

/** Stand-in for the Moloco SDK's init parameters: context, app key, mediation. */
public class MolocoInitParams {
    public final Context context;
    public final String appKey;
    public final MediationInfo mediationInfo;

    public MolocoInitParams(Context context, String appKey, MediationInfo mediationInfo) {
        this.context = context;
        this.appKey = appKey;
        this.mediationInfo = mediationInfo;
    }
}
