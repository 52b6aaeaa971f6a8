package com.google.ads.mediation.bidmachine.common;

import io.bidmachine.utils.BMError;

/** Stand-in for BidMachine's Google Mobile Ads adapter: told the request a factory built. */
public interface AdRequestListener<AdRequestT> {
    void onSuccess(AdRequestT request);

    void onFailure(BMError error);
}
